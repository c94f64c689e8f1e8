/**
 * Results of methods in this package are expected to be used, not discarded.
 */
@CheckReturnValue
@j_2
package com.google.common.graph;

import com.google.errorprone.annotations.CheckReturnValue;

import pb.j_2;
