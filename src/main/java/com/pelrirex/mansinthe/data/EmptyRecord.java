/*
 * A type with no state or behaviour of its own, only an implicit constructor.
 */
package com.pelrirex.mansinthe.data;

public class EmptyRecord {
}
