package crypto;

import mh.CharEncoder;

/**
 * Class to derive key(s) from a string using the Password-Based Key Derivation
 * Function 2 (PBKDF2).
 */
public class Pbkdf2 {
  private Pbkdf2Params params;
  private KeyedHash prf;
  
  /**
   * Make Pbkdf using salt, iterations, method, and other params from p in one
   * call.
   */
  public Pbkdf2(Pbkdf2Params p) {
    this(p,null);
  }

  /**
   * Make Pbkdf using salt, iterations, and other params from p but 
   * using caller provided prf.
   */
  public Pbkdf2(Pbkdf2Params params, KeyedHash prf) {
    this.params = params;
    this.prf = prf;
  }

  
  /**
   * Produces length bytes by concatenating blocks of hLen bytes. Example: length 40, hLen 32 gives
   * 2 blocks, 64 bytes, remainder 8, so the first 40 are returned.
   */
  private byte[]deriveBytes(KeyedHash prf, byte[] salt, int iterations, int length) {
    // A null salt is treated as empty, so U0 is just the 4-byte block index.
    salt = (salt == null) ? new byte[0] : salt;
    
    int hLen = prf.getMacLength();
    int blocks = blockCount(length,hLen);
    int remainder = length-(blocks-1)*hLen;
    byte[] bytes = new byte[blocks*hLen];
    
    int offset = 0;
    
    for(int blockIndex = 1; blockIndex <= blocks; blockIndex++) {
      fillBlock(bytes,offset,prf,salt,iterations,blockIndex);
      offset += hLen;
    }
    
    // If remainder less than hLen, then need to return the prefix.
    if(remainder < hLen) {
      byte[] prefix = new byte[length];
      System.arraycopy(bytes,0,prefix,0,length);
      return prefix;
    }
    else {
      return bytes;
    }
  }

  
  /**
   * One PBKDF2 block: T = U1 xor U2 xor ... xor Uc, where each U is prf of the previous one. With
   * iterations 0 the block stays all zero.
   */
  private void fillBlock(byte[] out, int offset, KeyedHash prf, byte[] salt, int iterations, int blockIndex) {
    int hLen = prf.getMacLength();
    byte[] t = new byte[hLen];
    
    // U0 = salt || INT (i)
    byte[] uLast = new byte[salt.length+4];
    System.arraycopy(salt,0,uLast,0,salt.length);
    // The block index is written big-endian after the salt and starts at 1, not 0.
    writeInt(uLast,salt.length,blockIndex);
    
    for(int count = 0; count < iterations; count++){
      uLast = prf.compute(uLast);
      xorInto(t,uLast);
    }

    System.arraycopy(t,0,out,offset,hLen);
  }

  
  
  /**
   * Builds the default prf from the params on first use, then rekeys it with the password on every
   * call.
   */
  private void initKey(byte[] key) {
    // Do lazy evaluation of prf.
    if(prf == null) {
      prf = new MacKeyedHash(params.getAlgorithm());
    }
    
    // Set key that prf will use.
    prf.init(key);
  }
  

  /**
   * Ceiling division. Example: length 40, hLen 32 gives 1 + 1 = 2; length 64 gives exactly 2.
   */
  private int blockCount(int length, int hLen) {
    int extra = length % hLen > 0 ? 1 : 0;
    return length/hLen+extra;
  }


  /**
   * Requires source to be at least as long as target; both are hLen here.
   */
  private void xorInto(byte[] target, byte[] source) {
    for(int k=0; k < target.length; k++) {
      target[k] ^= source[k];
    }
  }


  /**
   * Writes value as 4 big-endian bytes. Example: 1 becomes 00 00 00 01. The casts keep only the
   * low 8 bits of each quotient.
   */
  protected void writeInt(byte[] dst, int offset, int value) {
    dst[offset] = (byte)(value/0x01000000);
    dst[offset+1] = (byte)(value/(1 << 16));
    dst[offset+2] = (byte)(value/(1 << 8));
    dst[offset+3] = (byte)(value);
  }

  
  /**
   * Derive key for a given password, salt, and iterations. If length is 0, then
   * a key that is the same size as the hash used for the HMAC-like prf is produced.
   */
  public byte[] deriveKey(char[] password, int length) {
    // A null password fails before any key state changes.
    if(password == null) {
      throw new NullPointerException();
    }

    // The prf is keyed with the encoded password, so a shared prf is rekeyed by every call.
    initKey(CharEncoder.toBytes(password));
    
    length = (length == 0) ? prf.getMacLength() : length;
    return deriveBytes(prf,params.getSalt(),params.getIterations(),length);
  }
}
