package com.belberel.libs.gson;

/**
 * A specification of how lenient the JSON reader should be, i.e. what
 * syntax it accepts.
 */
public enum Strictness {
  /**
   * Accepts various non-standard JSON extensions.
   */
  LENIENT,

  /**
   * Mostly strict, with some legacy leniency kept for compatibility.
   */
  LEGACY_STRICT,
  
  /**
   * JSON without extensions as per RFC 8259.
   */
  STRICT,
}
