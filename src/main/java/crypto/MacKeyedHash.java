/*
 * Adapts a javax.crypto.Mac to KeyedHash; Pbkdf2 builds one from its parameters' algorithm name
 * when it is given no hash of its own. The key must be set through init before compute, update or
 * doFinal. Each compute or doFinal resets the Mac, so the same key serves the next message.
 */
package crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacKeyedHash implements KeyedHash{
  private String algorithm;
  private Mac mac;
  private int macLength;
  
  public MacKeyedHash(String algorithm) {
    this.algorithm = algorithm;
    try {
      mac = Mac.getInstance(algorithm);
      macLength = mac.getMacLength();
    }
    catch(NoSuchAlgorithmException e) {
      // An unknown algorithm name fails at construction, wrapped in an unchecked exception.
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public byte[] compute(byte[] message){
    return mac.doFinal(message);
  }
  

  @Override
  public int getMacLength() {
    return macLength;
  }
  
  @Override
  public void init(byte[] key) {
    try {
      mac.init(new SecretKeySpec(key, algorithm));
    }
    catch(InvalidKeyException e) {
      throw new RuntimeException(e);
    }
  }
  
  
  public byte[] doFinal() {
    return mac.doFinal();
  }

  public void update(byte[] input, int offset, int len) {
    try {
      mac.update(input,offset,len);    
    }
    catch(IllegalStateException e) {
      throw new RuntimeException(e);
    }
  }
}
