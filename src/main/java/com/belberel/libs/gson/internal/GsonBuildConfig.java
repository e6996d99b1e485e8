package com.belberel.libs.gson.internal;

/**
 * Provides access to technical Gson build configuration properties.
 */
public final class GsonBuildConfig {
	/**
	 * A static final String constant is inlined into classes compiled against it.
	 */
	public static final String VERSION = "2.13.2";

	private GsonBuildConfig() {
	}
}
