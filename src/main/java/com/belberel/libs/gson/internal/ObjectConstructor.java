package com.belberel.libs.gson.internal;

/**
 * Defines a generic object construction factory.  The purpose of this class is
 * to construct a default instance of a given type.
 */
public interface ObjectConstructor<T> {

  /**
   * Returns a new instance.
   */
  T construct();
}
