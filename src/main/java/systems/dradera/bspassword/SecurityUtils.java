/*
 * Keeps an RSA key pair under the alias "myPasswords" in the Android Keystore to protect the
 * master password, and adds Base64 helpers and a password-strength scale. encryptWithPublicKey
 * creates the pair on demand through getPrivateKey and createKeys, encrypts with the certificate's
 * public key and saves the Base64 result in the "caspian" preference. decryptWithPrivateKey,
 * decryptQuietly and isPasswordMatch read that value back with the private key. The key pair must
 * exist before anything can be decrypted. Many failures come back as a null or false return rather
 * than an exception.
 */
package systems.dradera.bspassword;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Helper class with static method for common encryption/decryption needs.
 */
public class SecurityUtils {



    /**
     * Change-of-base rule ln(x)/ln(base): for x = 8 and base 2 this gives 2.079/0.693 = 3.
     */
    static double logBase(double x, double base)
    {
        return Math.log(x) / Math.log(base);
    }

    /**
     * Maps an entropy estimate in bits to a 0–100 score in steps of 20, with each lower bound
     * inclusive. For example, 30 bits falls in [28, 36) and scores 40, and 128 or more scores 100.
     * Exactly 0, negative values and NaN match no positive band and keep the initial 0.
     */
    static int getStrengthLevel(double entropyL){

        int strength = 0;

        if( entropyL == 0d){
            strength = 0;
        }
        else if ( entropyL > 0d && entropyL < 28d ){
            strength = 20;
        }
        else if ( entropyL >= 28d && entropyL < 36d){
            strength = 40;
        }
        else if ( entropyL >= 36d && entropyL < 60d){
            strength = 60;
        }
        else if ( entropyL >= 60d && entropyL < 128d){
            strength = 80;
        }
        else if ( entropyL >= 128d){
            strength = 100;
        }

        return strength;
    }


    /**
     * Base-2 logarithm through logBase, e.g. log2(64) = 6.
     */
    static double log2(double n) {
        return (logBase(n, 2d));
    }

    /**
     * Decodes Base64 text and reads the decoded bytes as UTF-8. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    static String decodeBase64(String value) throws UnsupportedEncodingException {

        byte encValueBytes[] = Base64.decode(value.getBytes("UTF8"), Base64.DEFAULT);
        return new String(encValueBytes, "UTF8");
    }

    /**
     * Reverses encryptWithPublicKey. It Base64-decodes the stored text, decrypts it with the
     * "myPasswords" private key using the same RSA/ECB/PKCS1Padding transformation, and reads the
     * result as UTF-8. Any failure, such as a missing key or a value encrypted under another key,
     * is caught and yields null. A null input also yields null.
     */
    static String decryptWithPrivateKey(Context context, String encryptedCipher) {
        final String keyAlias = "myPasswords";
        String decrypted = null;


        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            if (encryptedCipher == null)
                return null;

            // Reads the plaintext one byte at a time through the cipher stream into a list. The
            // list is then copied into an array so it can be decoded as a single UTF-8 string.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(encryptedCipher, Base64.DEFAULT)), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }
            decrypted = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {

        }

        return decrypted;
    }

    /**
     * Generates the pair only when the alias is not yet in the keystore, so repeated calls keep
     * the existing key. API 23+ uses the KeyGenParameterSpec path with the flag false, API 18–22
     * uses KeyPairGeneratorSpec, and below 18 nothing is created.
     */
    public static void createKeys(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        if (!isSigningKey(alias)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createKeyPair(alias, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                createLegacyKeyPair(context, alias);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static void createLegacyKeyPair(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // The self-signed certificate that the legacy spec needs is valid from now for 25 years.
        // Its serial comes from the alias hash code, so the same alias always gets the same
        // serial.
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 25);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpGenerator.initialize(spec);
        kpGenerator.generateKeyPair();

    }


    /**
     * Builds an RSA 2048 key with public exponent 65537 (F4) for encryption and decryption with
     * PKCS#1 v1.5 padding, matching the RSA/ECB/PKCS1Padding cipher used in this class. The
     * boolean is passed straight to setUserAuthenticationRequired. Checked generator errors are
     * rethrown unchecked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void createKeyPair(String alias, boolean invalidatedByBiometricEnrollment) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

            KeyGenParameterSpec.Builder keyPairGeneratorSpec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(invalidatedByBiometricEnrollment);

            kpg.initialize(keyPairGeneratorSpec.build());
            kpg.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only on API 18 or later when the keystore holds any entry for the alias. Any keystore
     * error reads as false, which leads createKeys to try generating a key.
     */
    public static boolean isSigningKey(String keyAlias) {

        if (Build.VERSION.SDK_INT >= 18) {
            try {
                // Get the key pair from the Android Key Store service
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                if (keyStore.containsAlias(keyAlias))
                    return true;
                else
                    return false;
            } catch (Exception x) {
                x.getMessage();
                return false;
            }
        }

        return false;
    }

    /**
     * Null or empty input returns null without touching the keystore. Otherwise it delegates to
     * decryptWithPrivateKey, which itself returns null on failure.
     */
    static String decryptQuietly(Context context, String value) {
        String plainValue = null;
        if (value != null && !value.isEmpty()) {

            try {
                plainValue = SecurityUtils.decryptWithPrivateKey(context, value);
            } catch (Exception ue) {
                ue.printStackTrace();
            }
        }

        return plainValue;
    }

    /**
     * Plain Base64 decode to a UTF-8 string; no key is involved.
     */
    public static String decryptBase64(String encryptedBase64) throws UnsupportedEncodingException {

        byte[] encString = Base64.decode(encryptedBase64, Base64.DEFAULT);
        return new String(encString, "UTF-8");
    }

    /**
     * Decrypts the password stored under "caspian" and compares it with the entry exactly,
     * including case and whitespace. The result is false when nothing is stored or decryption
     * gives null. A null entry also gives false, because the NullPointerException from equals is
     * caught.
     */
    static Boolean isPasswordMatch(Context context, String enteredPlainPassword) {
        String encKey = Utils.getStringPref("caspian");
        Boolean match = false;

        if (encKey != null && !encKey.isEmpty()) {

            try {
                if (enteredPlainPassword.equals(decryptWithPrivateKey(context, encKey)))
                    match = true;
                else
                    match = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return match;
    }

    /**
     * Makes sure the "myPasswords" pair exists, creating it through createKeys when the entry is
     * missing and then reading the entry again. Returns null if the entry still cannot be found or
     * is not a private-key entry, and encryptWithPublicKey uses that null to skip encryption.
     */
    private static PrivateKey getPrivateKey(Context context) throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        KeyStore.Entry entry = keyStore.getEntry("myPasswords", null);

        if (entry == null) {
            createKeys(context, "myPasswords");
            entry = keyStore.getEntry("myPasswords", null);
            if (entry == null) {
                return null;
            }
        }

        PrivateKey key = (PrivateKey) keyStore.getKey("myPasswords", null);

        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            return null;
        }
        return (PrivateKey) keyStore.getKey("myPasswords", null);
    }

    /**
     * Returns false only when the text contains "data" anywhere. Every other string, including one
     * that is not valid Base64, returns true. A null value throws.
     */
    public static boolean isBase64Encoded(String value) {

        if ((value.contains("data")))
            return false;
        else
            return true;
    }

    /**
     * Returns the public key from the certificate stored with the "myPasswords" entry. When there
     * is no certificate, the resulting exception is caught and null is returned.
     */
    static PublicKey getPublicKey(Context context) {

        final String keyAlias = "myPasswords";
        PublicKey publicKey = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            java.security.cert.Certificate cert = keyStore.getCertificate(keyAlias);
            publicKey = cert.getPublicKey();

        } catch (Exception e) {
            e.getStackTrace();
        }

        return publicKey;
    }

    /**
     * Only Base64-encodes the UTF-8 bytes; decryptBase64 reverses it.
     */
    public static String encryptBase64(String password)  throws UnsupportedEncodingException {

        String encoded = Base64.encodeToString(password.getBytes("UTF-8"), Base64.DEFAULT);
        return  encoded;
    }

    /**
     * Encrypts with the keystore public key, returns the Base64 ciphertext and also stores it
     * under "caspian", so each successful call replaces the saved master password. Returns null
     * when no private key can be obtained or the input is empty, but the pair is still created in
     * the empty case. With the 2048-bit key from createKeyPair, PKCS#1 padding accepts at most 245
     * bytes of input, and doFinal throws beyond that.
     */
    static String encryptWithPublicKey(Context context, String plainCipher) throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        // makes sure the key pair exists before encrypting
        PrivateKey key = getPrivateKey(context);
        if (key == null) {
            return null;
        }

        PublicKey pb = getPublicKey(context);

        if(plainCipher.isEmpty()){
            return null;
        }


        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pb);
        byte[] bytes = cipher.doFinal(plainCipher.getBytes("UTF-8"));

        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);

        Utils.setStringPref("caspian", encoded);

        return encoded;

    }

}
