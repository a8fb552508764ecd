/*
 * Empty class: no fields, no methods, only the default constructor.
 */
package com.pelrirex.mansinthe.data;

public class PlaceholderData {
}
