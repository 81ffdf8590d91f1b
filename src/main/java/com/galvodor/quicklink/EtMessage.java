/*
 * Builds and parses a little-endian message with a 24-byte header of three longs, followed by a
 * payload laid out in 8-byte elements. The header holds the reference at byte 0, the id at byte 8
 * and the payload size in bytes at byte 16. Element offsets count from the end of the header, so
 * element n starts at byte 24 + 8n. Most accessors come in two forms. The absolute form takes an
 * element offset and leaves the cursor alone. The sequential form works at the buffer position and
 * then moves it past the data, rounded up to whole elements.
 */
package com.galvodor.quicklink;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Every constructor leaves the position at the start of the payload, so the first sequential read
 * or write hits element 0.
 */
class EtMessage {
    /**
     * These are header slots as element indexes; the code uses the matching byte offsets 16, 8 and
     * 0 directly.
     */
    private static final int QL_MESSAGE_DATA_SIZE_INDEX = 2;
    private static final int QL_MESSAGE_ID_INDEX = 1;
    private static final int QL_MESSAGE_REFERENCE_INDEX = 0;
    private static final int QL_MESSAGE_SIZE_OF_ELEMENT = 8;
    private static final int QL_MESSAGE_SIZE_OF_HEADER = 24;
    public static final long QL_MESSAGE_ID_NONE = 0;
    public static final long QL_MESSAGE_ID_EXIT = 1;
    public static final long QL_MESSAGE_ID_RESET_USB = 2;
    public static final long QL_MESSAGE_ID_LOOPBACK_QUEUED = 3;
    public static final long QL_MESSAGE_ID_LOOPBACK_NON_QUEUED = 4;
    public static final long QL_MESSAGE_ID_SET_PSEUDO_CAMERA_IMAGE = 5;
    public static final long QL_MESSAGE_ID_TEST_LOG = 6;
    public static final long QL_MESSAGE_ID_TOGGLE_SENSOR_CAPTURE = 7;
    public static final long QL_MESSAGE_ID_CLEAR_MESSAGE_QUEUE = 12;
    public static final long QL_MESSAGE_ID_SET_TIME = 13;
    public static final long QL_MESSAGE_ID_GET_APPLICATION_INFO = 23;
    /**
     * From here the ids lie in blocks starting at 65536, 131072 and 196608, which are 1, 2 and 3
     * times 2^16.
     */
    public static final long QL_MESSAGE_ID_API_EXPORTSETTINGS = 65536;
    public static final long QL_MESSAGE_ID_API_IMPORTSETTINGS = 65537;
    public static final long QL_MESSAGE_ID_DEVICE_GETINFO = 65538;
    public static final long QL_MESSAGE_ID_DEVICE_GETSTATUS = 65539;
    public static final long QL_MESSAGE_ID_DEVICE_EXPORTSETTINGS_ALL = 65540;
    public static final long QL_MESSAGE_ID_DEVICE_IMPORTSETTINGS = 65541;
    public static final long QL_MESSAGE_ID_DEVICE_ISSETTINGSUPPORTED = 65542;
    public static final long QL_MESSAGE_ID_DEVICE_START = 65543;
    public static final long QL_MESSAGE_ID_DEVICE_STOP = 65544;
    public static final long QL_MESSAGE_ID_DEVICE_SETINDICATOR = 65545;
    public static final long QL_MESSAGE_ID_DEVICE_GETINDICATOR = 65546;
    public static final long QL_MESSAGE_ID_DEVICE_APPLYCALIBRATION = 65547;
    public static final long QL_MESSAGE_ID_DEVICE_CALIBRATEEYERADIUS = 65548;
    public static final long QL_MESSAGE_ID_CALIBRATION_INITIALIZE = 65549;
    public static final long QL_MESSAGE_ID_CALIBRATION_GETTARGETS = 65550;
    public static final long QL_MESSAGE_ID_CALIBRATION_CALIBRATE = 65551;
    public static final long QL_MESSAGE_ID_CALIBRATION_GETSCORING = 65552;
    public static final long QL_MESSAGE_ID_CALIBRATION_GETSTATUS = 65553;
    public static final long QL_MESSAGE_ID_CALIBRATION_FINALIZE = 65554;
    public static final long QL_MESSAGE_ID_CALIBRATION_CANCEL = 65555;
    public static final long QL_MESSAGE_ID_DEVICE_EXPORTSETTINGS_INDIVIDUAL = 65556;
    public static final long QL_MESSAGE_ID_CALIBRATION_DETECTFOCUSEDTARGET = 65575;
    public static final long QL_MESSAGE_ID_CALIBRATION_CALIBRATE_DONE = 131072;
    public static final long QL_MESSAGE_ID_LOG_ENTRY = 131073;
    public static final long QL_MESSAGE_ID_DEVICE_FRAME = 131074;
    public static final long QL_MESSAGE_ID_DEVICE_FRAME_PIXEL_DATA = 131075;
    public static final long QL_MESSAGE_ID_SENSOR_FRAME_PIXEL_DATA = 131076;
    public static final long QL_MESSAGE_ID_DEVICE_PROCESS_ONE_FRAME = 196608;
    public static final long QL_MESSAGE_ID_DEVICE_SEND_SENSOR_FRAME = 196609;
    /**
     * Its position is the shared cursor for every sequential getter and setter. Absolute accessors
     * index from byte 0 of this buffer, which is the start of the header.
     */
    private ByteBuffer m_byteBuffer;

    public static int GetNumElementBytes(int numBytes)
    {
        return GetNumElements(numBytes) * QL_MESSAGE_SIZE_OF_ELEMENT;
    }

    // Rounds the byte count up to whole 8-byte elements
    public static int GetNumElements(int numBytes)
    {
        // Steps up to the next multiple of 8: 13 becomes 16, giving 2 elements; 16 stays 16,
        // giving 2; 0 gives 0.
        for (; numBytes % QL_MESSAGE_SIZE_OF_ELEMENT != 0; numBytes++);

        return numBytes / QL_MESSAGE_SIZE_OF_ELEMENT;
    }

    public static int GetSizeOfElement()
    {
        return QL_MESSAGE_SIZE_OF_ELEMENT;
    }

    public static int GetStringLengthElementBytes(String s)
    {
        // Adds one byte for the zero terminator that SetDataString writes. "abc" needs 4 bytes and
        // so 8, while an 8-character string needs 9 and so 16.
        return GetNumElementBytes(s.length() + 1);
    }

    public static int GetStringLengthElements(String s)
    {
        return GetNumElements(s.length() + 1);
    }

    // Header layout: reference, id, data size in bytes, each one 8-byte element
    public EtMessage(long id, long numElements)
    {
        if (id < 0L || numElements < 0L)
        {
            throw new IllegalArgumentException();
        } else
        {
            // For 3 elements the payload is 24 bytes and the buffer is 48. The reference slot is
            // written as 0, and the size slot holds bytes, not elements.
            long dataSize = numElements * QL_MESSAGE_SIZE_OF_ELEMENT;
            m_byteBuffer = ByteBuffer.allocate((int)(dataSize + QL_MESSAGE_SIZE_OF_HEADER));
            // ByteBuffer.allocate starts big-endian, so the order must be set before the header
            // longs are written.
            m_byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            m_byteBuffer.putLong(0, 0L);
            m_byteBuffer.putLong(8, id);
            m_byteBuffer.putLong(16, dataSize);
            ((Buffer) m_byteBuffer).position(QL_MESSAGE_SIZE_OF_HEADER);
        }
    }

    public EtMessage(EtMessage message)
    {
        // The duplicate shares content with the source, so writes through either one are seen by
        // both, but it gets its own cursor. duplicate also gives big-endian order, hence the order
        // call.
        m_byteBuffer = message.m_byteBuffer.duplicate();
        m_byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The cursor restarts at the payload even if the source had already read past it.
        if (m_byteBuffer.capacity() < QL_MESSAGE_SIZE_OF_HEADER)
            throw new IllegalArgumentException();
        else
            ((Buffer) m_byteBuffer).position(QL_MESSAGE_SIZE_OF_HEADER);
    }

    public EtMessage(ByteBuffer buffer)
    {
        if (buffer == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            // The slice starts at the caller's current position, so the header is read from there,
            // and the caller's own position and limit are untouched.
            m_byteBuffer = buffer.slice();
            m_byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Anything shorter than the 24-byte header is rejected; the payload size in the header
            // is not compared with the capacity.
            if (m_byteBuffer.capacity() < QL_MESSAGE_SIZE_OF_HEADER)
                throw new IllegalArgumentException();
            else
                ((Buffer) m_byteBuffer).position(QL_MESSAGE_SIZE_OF_HEADER);
        }
    }

    public byte[] GetArray()
    {
        // Returns the whole backing array. For a message built from a slice this can include bytes
        // before the header, which GetDataBytes(int, int) allows for with arrayOffset.
        return m_byteBuffer.array();
    }

    public byte GetDataByte()
    {
        // Moves the cursor by one byte only, while GetDataChar moves it by 2 and GetDataInt by 4.
        // Mixing these with element reads leaves the cursor off an element boundary.
        return m_byteBuffer.get();
    }

    public ByteBuffer GetDataByteBuffer(int size)
    {
        // The view shares content with this message, has big-endian order as every slice does, and
        // holds size bytes. The cursor then skips the padded length, for example 8 bytes for size
        // 5.
        ByteBuffer buffer = m_byteBuffer.slice();
        ((Buffer) buffer).limit(size);
        ((Buffer) m_byteBuffer).position(GetNumElementBytes(size) + m_byteBuffer.position());
        return buffer;
    }

    public ByteBuffer GetDataByteBuffer(int dataElementOffset, int size)
    {
        if (dataElementOffset < 0)
            throw new IllegalArgumentException("dataElementOffset: " + dataElementOffset);
        // The position moves only to take the slice and is then restored, so this read does not
        // disturb sequential reading.
        int savedPosition = m_byteBuffer.position();
        ((Buffer) m_byteBuffer).position(dataElementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER);
        ByteBuffer buffer = m_byteBuffer.slice();
        ((Buffer) buffer).limit(size);
        ((Buffer) m_byteBuffer).position(savedPosition);
        return buffer;
    }

    public byte[] GetDataBytes(int size)
    {
        // Integer division turns the cursor into an element index. A cursor at byte 40 reads
        // element 2, and a cursor left mid-element by a byte read rounds down to that element's
        // start.
        byte bytes[] = GetDataBytes((m_byteBuffer.position() - QL_MESSAGE_SIZE_OF_HEADER) / QL_MESSAGE_SIZE_OF_ELEMENT, size);
        ((Buffer) m_byteBuffer).position(GetNumElementBytes(size) + m_byteBuffer.position());
        return bytes;
    }

    /**
     * Copies straight from the backing array, adding arrayOffset so sliced buffers read their own
     * bytes. The buffer limit is not consulted, and Arrays.copyOfRange zero-fills any part that
     * runs past the array's end.
     */
    public byte[] GetDataBytes(int elementOffset, int size)
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        else
            return Arrays.copyOfRange(m_byteBuffer.array(), m_byteBuffer.arrayOffset() + elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER, m_byteBuffer.arrayOffset() + elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER + size);
    }

    public char GetDataChar()
    {
        return m_byteBuffer.getChar();
    }

    public double GetDataDouble()
    {
        return m_byteBuffer.getDouble();
    }

    /**
     * Absolute reads such as this one and GetDataLong(int) leave the cursor where it is.
     */
    public double GetDataDouble(int elementOffset)
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        else
            return m_byteBuffer.getDouble(elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER);
    }

    public int GetDataInt()
    {
        return m_byteBuffer.getInt();
    }

    public long GetDataLong()
    {
        return m_byteBuffer.getLong();
    }

    public long GetDataLong(int elementOffset)
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        else
            return m_byteBuffer.getLong(elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER);
    }

    public long GetDataSize()
    {
        // This is the byte count stored in the header; for a message built here it is the element
        // count times 8.
        return m_byteBuffer.getLong(16);
    }

    public String GetDataString()
    {
        // Reads from the element the cursor is in, then advances by the string length plus
        // terminator, padded. "hello" moves the cursor 8 bytes, and an 8-character string moves it
        // 16.
        String s = GetDataString((m_byteBuffer.position() - QL_MESSAGE_SIZE_OF_HEADER) / QL_MESSAGE_SIZE_OF_ELEMENT);
        ((Buffer) m_byteBuffer).position(GetNumElementBytes(s.length() + 1) + m_byteBuffer.position());
        return s;
    }

    // Reads a zero-terminated string starting at the given element
    public String GetDataString(int elementOffset)
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        int start = elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER;
        String s = new String();
        int index = start;
        // Stops at the first zero byte. Each byte is widened to a char on its own, so multi-byte
        // text is not decoded. A missing terminator ends in an IndexOutOfBoundsException at the
        // buffer limit.
        for (char c = (char)m_byteBuffer.get(start); c != 0; c = (char)m_byteBuffer.get(index))
        {
            s += c;
            index++;
        }

        return s;
    }

    public String GetDataStringSize(int size)
    {
        // The check is against capacity rather than limit. The cursor moves by exactly size, with
        // no padding to an element boundary.
        if (m_byteBuffer.position() + size > m_byteBuffer.capacity())
        {
            throw new IllegalArgumentException();
        } else
        {
            String s = new String();
            int j = 0;
            while (j < size) 
            {
                s += (char)m_byteBuffer.get();
                j++;
            }
            return s;
        }
    }

    public long GetId()
    {
        // Reads the header long at byte 8; GetReference reads the one at byte 0, which this class
        // only ever writes as 0.
        return m_byteBuffer.getLong(8);
    }

    public long GetReference()
    {
        return m_byteBuffer.getLong(0);
    }

    // Writes the bytes zero-padded to whole elements and returns the element count
    public int SetDataBytes(int elementOffset, byte bytes[])
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        int start = elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER;
        int i;
        for (i = 0; i < bytes.length; i++)
            m_byteBuffer.put(start + i, bytes[i]);

        // Zero-pads to the element boundary: 5 bytes get 3 zero bytes, and the call returns 1. An
        // empty array writes nothing and returns 0. The cursor is not moved.
        for (; i % QL_MESSAGE_SIZE_OF_ELEMENT != 0; i++)
            m_byteBuffer.put(start + i, (byte)0);

        return i / QL_MESSAGE_SIZE_OF_ELEMENT;
    }

    public void SetDataBytes(byte bytes[])
    {
        // Writes at the cursor's element, then advances by the returned element count.
        int i = SetDataBytes((m_byteBuffer.position() - QL_MESSAGE_SIZE_OF_HEADER) / QL_MESSAGE_SIZE_OF_ELEMENT, bytes);
        ((Buffer) m_byteBuffer).position(i * QL_MESSAGE_SIZE_OF_ELEMENT + m_byteBuffer.position());
    }

    public void SetDataDouble(double d)
    {
        // Puts 8 bytes at the cursor, so a cursor that starts on an element boundary stays on one;
        // SetDataLong(long) behaves the same way.
        m_byteBuffer.putDouble(d);
    }

    public void SetDataDouble(int elementOffset, double d)
    {
        if (elementOffset < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            m_byteBuffer.putDouble(elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER, d);
        }
    }

    public void SetDataLong(int elementOffset, long l)
    {
        if (elementOffset < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            m_byteBuffer.putLong(elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER, l);
        }
    }

    public void SetDataLong(long l)
    {
        m_byteBuffer.putLong(l);
    }

    // Writes the string as ASCII with a terminating zero, padded to whole elements
    public int SetDataString(int elementOffset, String s)
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        int start = elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER;
        try
        {
            // Characters outside ASCII are encoded as the charset's replacement byte, '?'.
            byte bytes[] = s.getBytes("US-ASCII");
            int i = 0;
            while (i < bytes.length) 
            {
                m_byteBuffer.put(start + i, bytes[i]);
                i++;
            }
            // The do-while always writes at least one zero, so an empty string takes 1 element and
            // an 8-character string takes 2.
            do
            {
                m_byteBuffer.put(start + i, (byte)0);
                i++;
            } while (i % QL_MESSAGE_SIZE_OF_ELEMENT != 0);
            return i / QL_MESSAGE_SIZE_OF_ELEMENT;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Reached only if the encoding lookup throws; nothing is counted, so SetDataString(String)
        // leaves the cursor in place.
        return 0;
    }

    public void SetDataString(String s)
    {
        int i = SetDataString((m_byteBuffer.position() - QL_MESSAGE_SIZE_OF_HEADER) / QL_MESSAGE_SIZE_OF_ELEMENT, s);
        ((Buffer) m_byteBuffer).position(m_byteBuffer.position() + i * QL_MESSAGE_SIZE_OF_ELEMENT);
    }

    /**
     * This sets the shared cursor, so it positions the next sequential write as well as the next
     * read.
     */
    public void SetReadPosition(int elementOffset)
    {
        if (elementOffset < 0)
            throw new IllegalArgumentException();
        else
            ((Buffer) m_byteBuffer).position(elementOffset * QL_MESSAGE_SIZE_OF_ELEMENT + QL_MESSAGE_SIZE_OF_HEADER);
    }
}
