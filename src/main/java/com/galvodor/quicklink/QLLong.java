/*
 * Mutable long holder used as an in/out value, for instance by QLSettings.getValue and setValue.
 */
package com.galvodor.quicklink;

public class QLLong {
	private long m_value;
	
	public QLLong() {
		this(0L);
	}
	
	public QLLong(final long value) {
		super();
		
		m_value = value;
	}
	
	public QLLong(final QLLong other) {
		this(other.m_value);
	}
	
	public boolean equals(final long other) {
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
		
		final QLLong other = (QLLong)obj;
		
		if (m_value != other.m_value) {
			return false;
		}
		
		return true;
	}
	
	public long get() {
		return m_value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		
		int result = 1;
		
		// Mixes the high and low 32 bits by XOR so both halves affect the hash; for 2^32 + 1 both
		// halves are 1 and the XOR truncates to 0, giving 31 * 1 + 0 = 31.
		result = prime * result + (int)(m_value ^ (m_value >>> 32));
		
		return result;
	}
	
	public void set(final long value) {
		m_value = value;
	}
	
	@Override
	public String toString() {
		return Long.toString(m_value);
	}
}
