/**
 * Applies Error Prone's CheckReturnValue to this reflect package.
 */
@CheckReturnValue
package com.belberel.libs.gson.reflect;

import com.google.errorprone.annotations.CheckReturnValue;
