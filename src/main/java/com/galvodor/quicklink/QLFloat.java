/*
 * Mutable float holder used as an in/out value, for example to receive a parsed setting from
 * QLSettings.getValue.
 */
package com.galvodor.quicklink;

public class QLFloat {
	private float m_value;
	
	public QLFloat() {
		this(0.0f);
	}
	
	public QLFloat(final float value) {
		super();
		
		m_value = value;
	}
	
	public QLFloat(final QLFloat other) {
		this(other.m_value);
	}
	
	/**
	 * Bitwise comparison via floatToIntBits: NaN equals NaN, but 0.0f and -0.0f are unequal.
	 */
	public boolean equals(final float other) {
		return Float.floatToIntBits(m_value) == Float.floatToIntBits(other);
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
		
		final QLFloat other = (QLFloat)obj;
		
		if (Float.floatToIntBits(m_value) != Float.floatToIntBits(other.m_value)) {
			return false;
		}
		
		return true;
	}
	
	public float get() {
		return m_value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		// The hash uses the same bit pattern as equals, so equal holders hash alike.
		result = prime * result + Float.floatToIntBits(m_value);
		
		return result;
	}
	
	public void set(final float value) {
		m_value = value;
	}
	
	@Override
	public String toString() {
		return Float.toString(m_value);
	}
}
