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
	 * The copy takes the source's min and max along with its value.
	 */
	ETEnumeration(ETEnumeration enumeration) {
		m_min = enumeration.m_min;
		m_max = enumeration.m_max;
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
