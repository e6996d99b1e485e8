/*
 * Replacement visual choices; SMART is the default and the fallback for null.
 */
package com.belberel.config;

public enum ReplacementMode {
    SMART,
    STONE,
    DEEPSLATE,
    RANDOM
}
