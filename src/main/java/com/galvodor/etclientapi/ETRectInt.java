/*
 * Integer rectangle as an origin plus a size, zero by default; the copy constructor copies all
 * four values.
 */
package com.galvodor.etclientapi;

public class ETRectInt {
	public int x;
	public int y;
	public int width;
	public int height;
	
	public ETRectInt() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
	
	public ETRectInt(ETRectInt rectInt) {
		x = rectInt.x;
		y = rectInt.y;
		width = rectInt.width;
		height = rectInt.height;
	}
}
