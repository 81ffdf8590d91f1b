/*
 * Mutable int holder that serves as an in/out parameter and as the base of QLEnumeration, whose
 * clamping set() overrides the one here.
 */
package com.galvodor.quicklink;

public class QLInt {
	private int m_value;
	
	public QLInt() {
		this(0);
	}
	
	/**
	 * Assigns the field directly instead of calling set(), so a subclass's override does not run
	 * while this constructor executes.
	 */
	public QLInt(final int value) {
		super();
		
		m_value = value;
	}
	
	public QLInt(final QLInt other) {
		this(other.m_value);
	}
	
	public boolean equals(final int other) {
		return m_value == other;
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
		
		final QLInt other = (QLInt)obj;
		
		if (m_value != other.m_value) {
			return false;
		}
		
		return true;
	}
	
	public int get() {
		return m_value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		result = prime * result + m_value;
		
		return result;
	}
	
	public void set(final int value) {
		m_value = value;
	}
	
	@Override
	public String toString() {
		return Integer.toString(m_value);
	}
}
