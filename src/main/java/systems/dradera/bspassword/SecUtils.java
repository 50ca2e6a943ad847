/*
 * Encrypts a string with AES under a key derived from a password and returns Base64 text.
 * deriveKey hashes the password's UTF-8 bytes with SHA-256 and uses the 32-byte digest directly as
 * the AES key.
 */
package systems.dradera.bspassword;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class SecUtils {
    static String encrypt(String data, String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = deriveKey(password);

        // The bare "AES" name leaves the mode and padding to the provider's default.
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(cipher.ENCRYPT_MODE, key);

        // The plaintext bytes use the platform default charset, and Base64.DEFAULT wraps output
        // lines and adds a trailing newline.
        return Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.DEFAULT);
    }

    static SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        byte[] bytes = password.getBytes("UTF-8");

        digest.update(bytes, 0, bytes.length);

        byte[] key = digest.digest();

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        return secretKeySpec;
    }
}
