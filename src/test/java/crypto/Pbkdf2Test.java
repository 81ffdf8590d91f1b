/*
 * Tests key derivation against known output for HMAC-SHA1 and HMAC-SHA256. It also covers edge
 * cases: non-ASCII passwords, lengths that are not a multiple of the hash size, length 0, a null
 * salt, a shared keyed hash and a null password. derive turns the derived bytes into lowercase hex
 * so they can be compared with the expected strings. pbkdf2 builds the deriver from an algorithm
 * name, salt text and iteration count.
 */
package crypto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Pbkdf2Test {

    static String derive(Pbkdf2 pbkdf2, String password, int length) {
        StringBuilder hex = new StringBuilder();
        for (byte b : pbkdf2.deriveKey(password.toCharArray(), length)) {
            // %02x pads each byte to two digits, and the x conversion prints a Byte as unsigned,
            // so -1 becomes ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static Pbkdf2 pbkdf2(String algorithm, String salt, int iterations) {
        // A null salt is passed on as null instead of being turned into bytes, so the tests can
        // cover the null case.
        return new Pbkdf2(new Pbkdf2Params(algorithm, salt == null ? null : salt.getBytes(UTF_8),
                iterations));
    }

    /** RFC 6070 vectors; 25 bytes take a second block cut to 5 bytes. */
    @Test
    public void hmacSha1MatchesRfc6070() {
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6",
                derive(pbkdf2("HmacSHA1", "salt", 1), "password", 20));
        assertEquals("4b007901b765489abead49d926f721d065a429c1",
                derive(pbkdf2("HmacSHA1", "salt", 4096), "password", 20));
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                derive(pbkdf2("HmacSHA1", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096),
                        "passwordPASSWORDpassword", 25));
    }

    /** Published HMAC-SHA256 vectors (RFC 7914 section 11 and the common "password"/"salt" one). */
    @Test
    public void hmacSha256MatchesPublishedVectors() {
        assertEquals("55ac046e56e3089fec1691c22544b605f94185216dde0465e68b9d57c20dacbc"
                        + "49ca9cccf179b645991664b39d77ef317c71b845b1e30bd509112041d3a19783",
                derive(pbkdf2("HmacSHA256", "salt", 1), "passwd", 64));
        assertEquals("c5e478d59288c841aa530db6845c4c8d962893a001ce4e11a4963873aa98134a",
                derive(pbkdf2("HmacSHA256", "salt", 4096), "password", 32));
    }

    /** A password outside ASCII is keyed by its UTF-8 bytes; 40 bytes are two blocks cut to 40. */
    @Test
    public void utf8PasswordAndLengthNotMultipleOfHashSize() {
        assertEquals("516c4cfbf60066dc5769ae6ce3c06aae67841d34869ff951588a1f3f8847d652d29c49dfd7864b08",
                derive(pbkdf2("HmacSHA256", "salt", 2), "p\u00e4ssw\u00f6rd", 40));
    }

    /** Length 0 gives one hash-size key; a null salt is the empty salt. */
    @Test
    public void lengthZeroAndNullSalt() {
        // Length 0 is compared with an explicit 32, the HMAC-SHA256 output size.
        assertEquals(derive(pbkdf2("HmacSHA256", "salt", 4096), "password", 32),
                derive(pbkdf2("HmacSHA256", "salt", 4096), "password", 0));
        assertEquals("8bc2f9167a81cdcfad1235cd9047f1136271c1f978fcfcb35e22dbeafa4634f6",
                derive(pbkdf2("HmacSHA256", null, 2), "password", 0));
    }

    /** A caller's prf is rekeyed by each call, so one instance serves several passwords. */
    @Test
    public void sharedPrfIsRekeyedPerPassword() {
        Pbkdf2 shared = new Pbkdf2(new Pbkdf2Params("HmacSHA1", "salt".getBytes(UTF_8), 1),
                new MacKeyedHash("HmacSHA1"));
        // This first call keys the shared Mac with another password. The check after it passes
        // only if the next call replaces that key.
        derive(shared, "other", 20);
        assertEquals("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6", derive(shared, "password", 20));
    }

    @Test
    public void nullPasswordRefused() {
        // A null password fails with NullPointerException instead of being treated as empty.
        assertThrows(NullPointerException.class, () -> pbkdf2("HmacSHA1", "salt", 1).deriveKey(null, 20));
    }
}
