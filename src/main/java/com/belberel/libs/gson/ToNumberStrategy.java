package com.belberel.libs.gson;

import com.belberel.libs.gson.stream.JsonReader;

import java.io.IOException;

/**
 * A strategy that is invoked when Gson is parsing a JSON number as
 * a {@link Number}.
 */
public interface ToNumberStrategy {

  /**
   * Reads a {@link Number} from the given {@link JsonReader}.
   *
   * @param in the reader to read the number from
   * @return the number that was read
   * @throws IOException if reading or parsing fails.
   */
  Number readNumber(JsonReader in) throws IOException;
}
