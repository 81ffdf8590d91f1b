/*
 * Keyed hash contract: init sets the key before compute is called, and getMacLength gives the
 * output size in bytes.
 */
package crypto;

interface KeyedHash {
  void init(byte[] key);
  byte[] compute(byte[] message);
  int getMacLength();  
}
