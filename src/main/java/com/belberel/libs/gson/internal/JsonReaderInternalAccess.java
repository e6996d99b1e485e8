package com.belberel.libs.gson.internal;

import com.belberel.libs.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Internal accessor to state that is shared between {@link com.belberel.libs.gson.Gson} internal classes.
 */
public abstract class JsonReaderInternalAccess {
	/**
	 * Volatile, so a value assigned on one thread is seen by others; null until assigned.
	 */
	public static volatile JsonReaderInternalAccess INSTANCE;

	public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
