/**
 * Package annotations: return values must be used; the non-null parameter default is written fully
 * qualified.
 */
@CheckReturnValue
@javax.annotation.ParametersAreNonnullByDefault
package com.google.common.util.concurrent;

import com.google.errorprone.annotations.CheckReturnValue;
