package com.belberel.libs.gson.internal.bind;

import com.belberel.libs.gson.TypeAdapter;

/**
 * Internal base class for TypeAdapter instances which delegate serialization to another
 * TypeAdapter instance.
 *
 */
public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
	/**
	 * Returns the adapter that serialization is handed to, so callers can look past this wrapper.
	 */
	public abstract TypeAdapter<T> getSerializationDelegate();
}
