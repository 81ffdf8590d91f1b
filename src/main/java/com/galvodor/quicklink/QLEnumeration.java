/*
 * Integer whose every set() is clamped into [min, max]; for min 0 and max 3, set(7) stores 3 and
 * set(-2) stores 0.
 */
package com.galvodor.quicklink;

class QLEnumeration extends QLInt {
	private int m_min;
	private int m_max;
	
	QLEnumeration(final int min, final int max, final int value) {
		m_min = min;
		m_max = max;
		
		set(value);
	}
	
	/**
	 * The bounds are copied before set() runs, so the clamp uses them.
	 */
	QLEnumeration(final QLEnumeration enumeration) {
		m_min = enumeration.m_min;
		m_max = enumeration.m_max;
		
		set(enumeration);
	}
	
	@Override
	public void set(final int value) {
		super.set(Math.min(Math.max(m_min, value), m_max));
	}
	
	public void set(final QLEnumeration enumeration) {
		set(enumeration.get());
	}
}
