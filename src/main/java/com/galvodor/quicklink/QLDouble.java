/*
 * Mutable holder for a double, read and written through get() and set(), so it can be passed to
 * methods such as QLSettings.getValue to receive a result.
 */
package com.galvodor.quicklink;

public class QLDouble {
	private double m_value;
	
	public QLDouble() {
		this(0.0);
	}
	
	public QLDouble(final double value) {
		super();
		
		m_value = value;
	}
	
	public QLDouble(final QLDouble other) {
		this(other.m_value);
	}
	
	/**
	 * Compares bit patterns rather than using ==, so NaN equals NaN while 0.0 and -0.0 differ,
	 * matching equals(Object).
	 */
	public boolean equals(final double other) {
		return Double.doubleToLongBits(m_value) == Double.doubleToLongBits(other);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		final QLDouble other = (QLDouble)obj;
		
		if (Double.doubleToLongBits(m_value) != Double.doubleToLongBits(other.m_value)) {
			return false;
		}
		
		return true;
	}
	
	public double get() {
		return m_value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		// Folds the 64-bit pattern into 32 bits by XOR of its two halves, which keeps the hash
		// consistent with the bitwise equality.
		long temp = Double.doubleToLongBits(m_value);
		
		result = prime * result + (int)(temp ^ (temp >>> 32));
		
		return result;
	}
	
	public void set(final double value) {
		m_value = value;
	}
	
	@Override
	public String toString() {
		return Double.toString(m_value);
	}
}
