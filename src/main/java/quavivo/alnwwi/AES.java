package quavivo.alnwwi;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the web-service parameters with AES under the one key that the school's service
 * shares; callers Base64 the result.
 */
public class AES {
    /**
     * KEY must stay 16, 24 or 32 bytes long for AES; this string is 16 UTF-8 bytes.
     */
    static final byte[] KEY = "alnwwi-ws-key-16".getBytes(Charset.forName("UTF-8"));

    public static byte[] encrypt(String value) throws Exception {
        // The service reads every parameter with this same key, mode and padding.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(value.getBytes(Charset.forName("UTF-8")));
    }
}
