/*
 * Holds a byte buffer with its length, reference count and timeout.
 */
package com.galvodor.quicklink;

class QLBufferObj
{
	public byte[] Buffer;
	public int BufferLength;
	public  int RefCount;
	public int TimeoutVal;
}
