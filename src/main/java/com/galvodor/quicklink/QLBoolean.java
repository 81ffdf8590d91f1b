package com.galvodor.quicklink;

/** 
 * The wrapper for the primitive data type boolean.
 * <p />
 * The one thing that sets this class apart from Boolean is the ability to create a 
 * boolean variable and then see it altered from a function, 
 * i.e. passed by reference instead of passed by value. </p>
 */
public class QLBoolean {
	
	private boolean m_value;
	  
	public QLBoolean() {
		this(false);
	}
	
	/**
	 * Copy constructor.
	*/
	public QLBoolean(QLBoolean qlb) {
		// Only the value is copied, so later changes to either object do not affect the other.
		this(qlb.m_value);
	}
	
	public QLBoolean(boolean value) {
		this.m_value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		// The exact class is compared, so a subclass instance never equals a QLBoolean.
		if(getClass() != obj.getClass()) return false;
		
		QLBoolean qlb = (QLBoolean) obj;
		if(this.m_value != qlb.m_value) return false;
		return true;
	}
	
	/**
	 * A simplified equals operator for boolean.
	*/
	public boolean equals(boolean b) {
		return this.m_value == b;
	}
		
	/**
	 * Returns the value of this variable as a boolean primitive.
	*/
	public boolean get() {
		return this.m_value;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same 1231/1237 constants as Boolean, giving 1262 for true and 1268 for false.
		result = prime * result + (m_value ? 1231 : 1237);
		return result;
	}
	
	/**
	 * Sets the value of this object to the equivalent boolean value.
	*/
	public void set(boolean value) {
		this.m_value = value;
	}
	
	/**
	 * Returns a String object representing this variable's value.
	*/
	@Override
	public String toString() {
		return Boolean.toString(this.m_value);
	}
}
