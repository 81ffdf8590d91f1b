/*
 * Packs red, green, blue and intensity into one QLLong value, one byte each: red in bits 24–31,
 * green in 16–23, blue in 8–15 and intensity in 0–7. Each setter clears its own byte, keeps the
 * others and adds the new value masked to 8 bits, so 300 is stored as 44. For example, set(255,
 * 128, 0, 10) stores 0xFF80000A.
 */
package com.galvodor.quicklink;

public class QLColor extends QLLong
{
	public QLColor()
	{
		set(0, 0, 0, 0);
	}

	public QLColor(long red, long green, long blue, long intensity)
	{
		set(red, green, blue, intensity);
	}

	public QLColor(QLColor copyFrom)
	{
		set(copyFrom);
	}

	public long getBlue()
	{
		return ((get() >> 8) & 0xFF);
	}

	public long getGreen()
	{
		return ((get() >> 16) & 0xFF);
	}

	public long getIntensity()
	{
		return (get() & 0xFF);
	}

	public long getRed()
	{
		return ((get() >> 24) & 0xFF);
	}

	/**
	 * Between them, the four setters overwrite bits 0–31 and clear any higher bits, so the result
	 * doesn't depend on the previous value.
	 */
	public void set(long red, long green, long blue, long intensity)
	{
		setRed(red);
		setGreen(green);
		setBlue(blue);
		setIntensity(intensity);
	}

	public void set(QLColor copyFrom)
	{
		set(copyFrom.get());
	}

	public void setBlue(long blue)
	{
		set(((get() & 0xFFFF00FFL)) + ((blue & 0xFF) << 8));
	}

	public void setGreen(long green)
	{
		set(((get() & 0xFF00FFFFL)) + ((green & 0xFF) << 16));
	}

	public void setIntensity(long intensity)
	{
		set((get() & 0xFFFFFF00L) + (intensity & 0xFF));
	}

	public void setRed(long red)
	{
		set(((get() & 0x00FFFFFF)) + ((red & 0xFF) << 24));
	}

	@Override
	public String toString()
	{
		return String.format("[0x%08X] - ", get()) + String.format("r(%d) ", getRed()) + String.format("g(%d) ", getGreen()) + String.format("b(%d) ", getBlue()) + String.format("i(%d) ", getIntensity());
	}
 }
