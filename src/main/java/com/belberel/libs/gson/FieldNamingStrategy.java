package com.belberel.libs.gson;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Naming policy applied to field names during serialization and deserialization.
 */
public interface FieldNamingStrategy {

	/**
	 * Translates the field name into its JSON field name representation.
	 *
	 * @param field the field being serialized/deserialized
	 * @return the translated field name.
	 */
	String translateName(Field field);

	/**
	 * Translates the field name into alternate JSON field names for this field during deserialization.
	 * The default implementation returns an empty list.
	 *
	 * @param field the field being deserialized
	 * @return a list of alternate names that we will accept during deserialization
	 */
	default List<String> alternateNames(Field field) {
		// Immutable empty list, so callers must not add to it; an implementation that needs extra
		// names overrides this method.
		return Collections.emptyList();
	}
}
