package crypto;

/**
 * Parameters of one PBKDF2 derivation: the name of the Mac used as prf, the salt and the
 * iteration count.
 */
public class Pbkdf2Params {
  private final String algorithm;
  private final byte[] salt;
  private final int iterations;

  public Pbkdf2Params(String algorithm, byte[] salt, int iterations) {
    this.algorithm = algorithm;
    // The salt is stored, not copied, so later changes to the caller's array change this salt too.
    this.salt = salt;
    this.iterations = iterations;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getSalt() {
    return salt;
  }

  public int getIterations() {
    return iterations;
  }
}
