package com.galvodor.quicklink;

/**
 * A mutable pair of double coordinates, x and y, both starting at zero.
 */
public class QLXYPairDouble {
	public double x;
	public double y;
}
