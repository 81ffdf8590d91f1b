package com.galvodor.quicklink;

/**
 * Rebuilds transport frames from a byte stream. A frame is a 16-byte header (signature at 0-1,
 * type at 2-3, length at 4-7, reference at 8-11, checksum at 12-15), then the payload, then a
 * 2-byte tail holding the signature reversed.
 */
class alnerenFrame {
  private byte m_buffer[] = new byte[alnerenMessages.STEP_FRAME_SIZE];

  private int m_currentBufferSize = alnerenMessages.STEP_FRAME_SIZE;

  private int m_head = 0;

  private int m_tail = 0;

  private int m_type = 0;

  private int m_length = 0;

  /**
   * Appends sizeofdata bytes at m_tail, growing the buffer when they do not fit, and always
   * returns 0.
   */
  int
  AddBuffer( byte data[] , int sizeofdata )
  {
    // no buffer, create
    if ( m_buffer.length <= 0 )
    {
      m_buffer = new byte[alnerenMessages.STEP_FRAME_SIZE];
      m_currentBufferSize = alnerenMessages.STEP_FRAME_SIZE;
    }

    // data fits, no resize
    // else...
    if ( ( sizeofdata < m_currentBufferSize - ( m_tail - m_head ) ) )
    {
      // copy all of it
      System.arraycopy( data , 0 , m_buffer , m_tail , sizeofdata );
    }
    else // not enough room, grow m_buffer by at least STEP_FRAME_SIZE
    {
      // Grows by the larger of one step and the incoming size, so 10 bytes add 65536 and 100000
      // bytes add 100000.
      int resize = alnerenMessages.STEP_FRAME_SIZE > sizeofdata ? alnerenMessages.STEP_FRAME_SIZE : sizeofdata;
      byte newBuffer[] = new byte[(m_currentBufferSize + resize)];
      // Bytes already queued are copied before the swap so they survive the resize.
      System.arraycopy( m_buffer , 0 ,
          newBuffer , 0 ,
          m_currentBufferSize );

      // update BUFFER SIZE
      m_currentBufferSize += resize;
      m_buffer = newBuffer;
      System.arraycopy( data , 0 , newBuffer , 0 + m_tail , sizeofdata );

    }

    // update m_tail
    m_tail += sizeofdata;

    return 0;
  }

  /**
   * Call only after IsFrameReady returned 1, because it relies on the frame sitting at index 0 and
   * on m_length.
   */
  byte[] GetFrameData()
  {
    byte data[] = new byte[m_length]; // return the frame payload.
    System.arraycopy( m_buffer , alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE , data , 0 , m_length );

    // keep the bytes received after this frame (the start of the next one)
    int frameSize = alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE + m_length + alnerenMessages.TRANSPORT_FRAME_TAIL_SIZE;
    System.arraycopy( m_buffer , frameSize , m_buffer , 0 , m_tail - frameSize );
    m_tail -= frameSize;

    return data;
  }

  int GetFrameDataLength()
  {
    return m_length;
  }

  int GetFrameType()
  {
    return m_type;
  }

  /**
   * Returns 1 and sets m_type and m_length when the buffer starts with a complete valid frame,
   * otherwise returns 0. On a bad signature, checksum or tail it may discard buffered bytes.
   */
  int IsFrameReady()
  {
    if ( m_currentBufferSize <= 0 )
      return 0;

    // A frame needs at least 18 bytes: the header plus the tail.
    if ( m_tail - m_head < alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE + alnerenMessages.TRANSPORT_FRAME_TAIL_SIZE )
      return 0;

    // search the head..
    // 0x45 = 'E' 0x59 = 'Y'
    int i = m_head;
    // The scan stops two short of m_tail so that i + 1 stays inside the buffered bytes.
    for ( i = m_head; i < m_tail - 2; i++ )
    {
      if ( ( m_buffer[i] == alnerenMessages.SIGID1 )
          && ( m_buffer[i +1] == alnerenMessages.SIGID2 ) )
      {
        break;
      }
    }

    // check if frame meets criteria, no head found
    if ( ( i >= m_tail - 2 ) )
    {
      ResetFrame();
      return 0;
    }
    // check if frame header meets criteria, found at position > 0, copy only remaining
    else if ( i != 0 )
    {
      // Shifts the signature to index 0 so the fixed header offsets below apply.
      int count = m_tail - i;
      System.arraycopy( m_buffer , i , m_buffer , 0 , count );
      m_tail = count;
    }

    // compare checksum
    int checksum = 0;
    int val = 0;
    int offset = 0;

    // compute checksum
    for ( i = 0; i < alnerenMessages.TRANSPORT_FRAME_HEADER_CHECKSUM_START; i++ )
    {
      checksum += ( m_buffer[i] & 0xFF );
    }

    // frame header checksum
    offset = alnerenMessages.TRANSPORT_FRAME_HEADER_CHECKSUM_START;
    // The stored checksum is little-endian in bytes 12-15, with byte 15 most significant.
    for ( i = alnerenMessages.TRANSPORT_FRAME_HEADER_CHECKSUM_SIZE - 1; i >= 0; i-- )
    {
      val += ( m_buffer[offset + i] & 0xFF );
      if ( i != 0 )
        val <<= 8;
    }

    if ( val != checksum )
    {
      // Dropping one byte lets the next call search for a signature further on.
      System.arraycopy( m_buffer , 1 , m_buffer , 0 , m_tail - 1 );
      m_tail -= 1;
      return 0;
    }

    // 4. read length
    val = 0;
    offset = alnerenMessages.TRANSPORT_FRAME_HEADER_HDRLENGTH_START;
    // The length is little-endian in bytes 4-7; a set top bit gives a negative int.
    for ( i = alnerenMessages.TRANSPORT_FRAME_HEADER_HDRLENGTH_SIZE - 1; i >= 0; i-- )
    {
      val |= ( m_buffer[offset + i] & 0xFF );
      if ( i != 0 )
        val <<= 8;
    }

    // a negative length cannot describe a frame
    if ( val < 0 )
    {
      ResetFrame();
      return 0;
    }

    // wait until the whole frame has arrived
    if ( val > m_tail - alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE - alnerenMessages.TRANSPORT_FRAME_TAIL_SIZE )
      return 0;

    // 8. check tail, if ok, return true
    if ( ( m_buffer[val + alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE] != alnerenMessages.SIGID2 ) ||
        ( m_buffer[val + alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE + 1] != alnerenMessages.SIGID1 ) )
    {
      ResetFrame();
      return 0;
    }

    // frame type
    short val16 = 0;
    // The type is read little-endian into a short, so values above 0x7FFF become negative in
    // m_type.
    offset = alnerenMessages.TRANSPORT_FRAME_HEADER_TYPE_START;
    for ( i = alnerenMessages.TRANSPORT_FRAME_HEADER_TYPE_SIZE - 1; i >= 0; i-- )
    {
      val16 |= (short)( m_buffer[offset + i] & (short) 0xFF );
      if ( i != 0 )
        val16 <<= 8;
    }

    // OK, frame is verified, set m_type, set m_length, return true
    m_type = val16;
    m_length = val;
    return 1;
  }

  /**
   * Builds a complete frame around data. The checksum argument goes into the reference bytes 8-11;
   * the header checksum is computed here.
   */
  byte[] NewFrame( byte data[] , int length , int frameType , int checksum )
  {
    // totalSize excludes the tail, so a 10-byte payload gives 26 and a 28-byte array.
    int totalSize = length + alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE;

    // HEADER
    byte frame[] = new byte[totalSize + alnerenMessages.TRANSPORT_FRAME_TAIL_SIZE];

    int offset = 0;

    // signature 0 and 1
    frame[0 + offset] = alnerenMessages.SIGID1;
    offset++;
    frame[0 + offset] = alnerenMessages.SIGID2;
    offset++;

    // frame type or counter
    int counter = frameType;
    for ( int i = 0; i < alnerenMessages.TRANSPORT_FRAME_HEADER_TYPE_SIZE; i++ )
    {
      frame[i + offset] = (byte)( counter & (short)0xFF );
      counter >>= 8;
    }
    offset += alnerenMessages.TRANSPORT_FRAME_HEADER_TYPE_SIZE;

    // length
    counter = totalSize - alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE;
    for ( int i = 0; i < alnerenMessages.TRANSPORT_FRAME_HEADER_HDRLENGTH_SIZE; i++ )
    {
      frame[i + offset] = (byte)( counter & 0xFF );
      counter >>= 8;
    }
    offset += alnerenMessages.TRANSPORT_FRAME_HEADER_HDRLENGTH_SIZE;

    counter = checksum;
    for ( int i = 0; i < alnerenMessages.TRANSPORT_FRAME_HEADER_REFERENCE_SIZE; i++ )
    {
      frame[i + offset] = (byte)( counter & 0xFF );
      counter >>= 8;
    }
    offset += alnerenMessages.TRANSPORT_FRAME_HEADER_REFERENCE_SIZE;

    // checksum
    counter = 0;
    // Sums bytes 0-11 as written so far, matching the check in IsFrameReady.
    for ( int i = 0; i < alnerenMessages.TRANSPORT_FRAME_HEADER_CHECKSUM_START; i++ )
    {
      counter += frame[i] & 0xFF;
    }
    for ( int i = 0; i < alnerenMessages.TRANSPORT_FRAME_HEADER_CHECKSUM_SIZE; i++ )
    {
      frame[i + offset] = (byte)( counter & 0xFF );
      counter >>= 8;
    }

    // copy data in
    if ( length > 0 )
      System.arraycopy( data , 0 , frame , alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE , length );

    // The tail is the signature reversed, which IsFrameReady requires.
    frame[totalSize + 0] = alnerenMessages.SIGID2;
    frame[totalSize + 1] = alnerenMessages.SIGID1;

    return frame;
  }

  void ResetFrame()
  {
    // Drops all buffered bytes but keeps the buffer array and its size.
    m_head = m_tail = 0;
  }
}
