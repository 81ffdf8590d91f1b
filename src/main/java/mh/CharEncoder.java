package mh;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

public final class CharEncoder {

  private CharEncoder() {
  }

  /**
   * The UTF-8 bytes of the characters, as PBKDF2 takes a password.
   */
  public static byte[] toBytes(char[] chars) {
    ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
    // remaining(), not capacity(), is used because the buffer may be larger than the encoded
    // bytes.
    byte[] bytes = new byte[encoded.remaining()];
    encoded.get(bytes);
    return bytes;
  }
}
