package com.belberel.libs.gson;

import java.lang.reflect.Type;

/**
 * Interface representing a custom deserializer for Json. You should write a custom deserializer, if you are not happy with the default deserialization done by Gson. You will also need to register
 * this deserializer with {@link GsonBuilder}.
 *
 *
 */
public interface JsonDeserializer<T> {
	/**
	 * Gson invokes this call-back method during deserialization
	 * when it encounters a field of the specified type.
	 * <p>In the implementation of this call-back method, you should consider invoking
	 * {@link JsonDeserializationContext#deserialize(JsonElement, Type)} method to create objects
	 * for any non-trivial field of the returned object. However, you should never invoke it on the
	 * same type passing {@code json} since that will cause an infinite loop (Gson will call your
	 * call-back method again).
	 *
	 * @param json The Json data being deserialized
	 * @param typeOfT The type of the Object to deserialize to
	 * @param context the context for nested deserialization
	 * @return a deserialized object of the specified type typeOfT which is a subclass of {@code T}
	 * @throws JsonParseException if json is not in the expected format of {@code typeOfT}
	 */
	T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException;
}
