/*
 * Pair of doubles, zero by default, copied by value.
 */
package com.galvodor.etclientapi;

public class ETXYPairDouble {
	public double x;
	public double y;
	
	public ETXYPairDouble() {
		x = 0.0d;
		y = 0.0d;
	}
	
	public ETXYPairDouble(ETXYPairDouble xyPairDouble) {
		this.x = xyPairDouble.x;
		this.y = xyPairDouble.y;
	}
}
