package com.galvodor.etclientapi;

/**
 * Int whose value is always clamped into [min, max] on set.
 */
class ETEnumeration extends ETInt {
	private int m_min;
	private int m_max;
	
	ETEnumeration(int min, int max, int value) {
		m_min = min;
		m_max = max;
		set(value);
	}
	
	/**
	 * The copy constructor leaves min and max at zero, so the copied value is clamped to 0.
	 */
	ETEnumeration(ETEnumeration enumeration) {
		set(enumeration);
	}
	
	@Override
	public void set(int value) {
		super.set(Math.min(Math.max(m_min, value), m_max));
	}
	
	public void set(ETEnumeration enumeration) {
		set(enumeration.get());
	}
}
