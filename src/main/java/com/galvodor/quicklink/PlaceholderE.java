/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.galvodor.quicklink;

public final class PlaceholderE {
}
