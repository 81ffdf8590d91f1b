/*
 * Mutable String holder that QLSettings uses as an in/out parameter; the default value is an empty
 * string rather than null.
 */
package com.galvodor.quicklink;

public class QLString {
	private String m_value;
	
	public QLString() {
		this("");
	}
	
	public QLString(final QLString other) {
		this(other.m_value);
	}
	
	public QLString(final String value) {
		super();
		
		m_value = value;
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
		
		final QLString other = (QLString)obj;
		
		if (m_value == null) {
			return false;
		}
		
		else if (!m_value.equals(other.m_value)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Delegates to String.equals, so the comparison is case-sensitive.
	 */
	public boolean equals(final String other) {
		return m_value.equals(other);
	}
	
	public String get() {
		return m_value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		// A null value hashes as 0, giving a result of 31.
		result = prime * result + ((m_value == null) ? 0 : m_value.hashCode());
		
		return result;
	}
	
	public void set(final String value) {
		m_value = value;
	}
	
	@Override
	public String toString() {
		// Returns the stored text itself with no prefix, which is null if null was set.
		return m_value;
	}
}
