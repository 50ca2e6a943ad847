/*
 * Static helpers that prepare fingerprint authentication: generateKey creates an AES key in the
 * Android keystore that needs user authentication, and cipherInit loads that key into an
 * AES/CBC/PKCS7 cipher for encryption. The key store lives in a static field that only generateKey
 * assigns, so generateKey must run before cipherInit. The other checks decide whether fingerprint
 * login can be offered, using the platform fingerprint manager from API level M up to below P and
 * the compat manager from P on. The managers they fetch are kept in static fields but fetched
 * again on every call.
 */
package systems.dradera.bspassword;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

class FingerPrintUtils {
    /**
     * Alias of the generated key; generateKey stores under it and cipherInit looks it up, so both
     * must use the same name.
     */
    private static String KEY_NAME = "BSFingerPrint";
    private static Cipher cipher;
    private static KeyStore keyStore;

    static FingerprintManagerCompat fingerprintManagerCompat;
    static FingerprintManager fingerprintManager;
    static KeyguardManager keyguardManager;

    public static Cipher cipherInit() {
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/" + /* get cipher */
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // The Android keystore is opened by loading with null, since it takes no stream or
            // password.
            keyStore.load(null);
            // Keystore keys carry no password, hence null; the result is the AES key made by
            // generateKey.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    public static void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");


            keyStore.load(null);
            // Below M the spec builder does not exist, so this init is skipped and the generator
            // is used without a spec.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | IOException
                | CertificateException
                | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | NoSuchProviderException e) {
            // Failures are only printed, not rethrown, so the caller cannot tell whether a key was
            // made.
            e.printStackTrace();
        }
    }

    public static boolean isBiometricPromptEnabled() {
        // True only on API level P or later, regardless of hardware or enrolment.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /*
     * @return true if a fingerprint is enrolled
     */
    public static boolean isFingerPrintAvailable(Context context) {
        boolean hasFingerPrintEnrolled = false;
        // M up to below P uses the platform manager; P and later use the compat manager. Below M
        // neither branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&& Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            fingerprintManager = (FingerprintManager)
                    context.getSystemService(Context.FINGERPRINT_SERVICE);
            hasFingerPrintEnrolled = fingerprintManager.hasEnrolledFingerprints();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            hasFingerPrintEnrolled = fingerprintManagerCompat.hasEnrolledFingerprints();

        }

        // Stays false below M, for example on API level 22.
        return hasFingerPrintEnrolled;
    }



    /*
     * @param context
     * @return true if it can do finger print authentication otherwise false
     *
     */
    public static boolean isFingerPrintSupported(Context context) {
        // The checks short-circuit left to right, so the SDK check runs first and the later
        // checks, which call API level M services, run only once it has passed.
        return isSDKSupported() && isHardwareSupported(context) && isPermissionGranted(context)
                && isScreenSecured(context) && isFingerPrintAvailable(context);
    }

    public static Boolean isHardwareSupported(Context context) {
        boolean support = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            fingerprintManager = (FingerprintManager)
                    context.getSystemService(Context.FINGERPRINT_SERVICE);
            support = fingerprintManager.isHardwareDetected();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            support = fingerprintManagerCompat.isHardwareDetected();

        }
        return support;
    }
    /*
     * @param context
     * @return true if app has permission. otherwise false
     */

    public static boolean isPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    /*
     * @return true if sdk is supported else false
     */
    public static Boolean isSDKSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /*
     * @param context
     * @return true if user has locked his screen
     */
    public static boolean isScreenSecured(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Inside isFingerPrintSupported this branch always runs, because isSDKSupported has
            // already confirmed level M or later.
            keyguardManager = context.getSystemService(KeyguardManager.class);

        }

        return keyguardManager.isKeyguardSecure();
    }

    private boolean isSupportBiometricPrompt(Context context) {
        // Reports whether the device declares the fingerprint feature, without checking enrolment
        // or permission.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return true;
        }
        return false;
    }
}
