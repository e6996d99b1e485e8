package com.belberel.libs.gson;

import java.lang.reflect.Type;

/**
 * Context for deserialization that is passed to a custom deserializer during invocation of its
 * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)} method.
 */
public interface JsonDeserializationContext {

  /**
   * Invokes default deserialization on the specified object. It should never be invoked on
   * the element received as a parameter of the
   * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)} method. Doing
   * so will result in an infinite loop since Gson will in-turn call the custom deserializer again.
   *
   * @param <T> type of the deserialized object.
   * @param json the parsed {@link JsonElement} tree
   * @param typeOfT type of the desired object
   * @return an object of type T from the json.
   * @throws JsonParseException if the parsed JSON is invalid for the given type
   */
  <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
