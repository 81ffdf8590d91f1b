/*
 * Mutable int holder used as the base of the bounded enumeration types; it has value equality and
 * hashing.
 */
package com.galvodor.etclientapi;

public class ETInt {
	
	private int m_value;
	
	public ETInt() {
		this(0);
	}
	
	public ETInt(int value) {
		m_value = value;
	}
	
	public ETInt(ETInt value) {
		this(value.m_value);
	}
	
	public boolean equals(int value) {
		return m_value == value;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
	    }
		// Requires an exact class match. An ETEyeType and an ETCalibrationStatus that both hold 0
		// are unequal, and neither equals a plain ETInt holding 0.
		if(getClass() != obj.getClass()) {
			return false;
	    }
		ETInt other = (ETInt)obj;
		if(m_value != other.m_value) {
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
		// Gives 31 plus the value, for example 35 for value 4, which stays consistent with
		// equals(Object).
		result = prime * result + m_value;
		return result;
	}
	
	public void set(int value) {
		m_value = value;
	}
	
	@Override
	public String toString() {
		return Integer.toString(m_value);
	}
}
