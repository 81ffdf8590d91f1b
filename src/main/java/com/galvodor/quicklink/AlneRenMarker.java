/*
 * Declares an empty final class that cannot be subclassed and holds no state.
 */
package com.galvodor.quicklink;

public final class AlneRenMarker {
}
