package com.belberel.libs.gson;

import java.lang.reflect.Type;

/**
 * Interface representing an object that can create an instance of a class.
 *
 */
public interface InstanceCreator<T> {
	/**
	 * Creates and returns a new instance.
	 *
	 * @param type the type of the instance to create
	 * @return the created instance
	 */
	T createInstance(Type type);
}
