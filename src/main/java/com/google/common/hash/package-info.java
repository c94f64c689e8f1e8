/**
 * Package annotations: ignored return values get flagged, and parameters are non-null unless
 * marked.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
package com.google.common.hash;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;
