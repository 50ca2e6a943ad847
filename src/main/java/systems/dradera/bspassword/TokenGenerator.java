/*
 * Helpers for the login session, built on Utils string preferences. A session counts as active
 * while the "token" preference is non-null, and logout sets it and the last-interaction time to
 * null. Also provides a zero-padded MD5 hex digest and random base-32 session ids.
 */
package systems.dradera.bspassword;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TokenGenerator {
    private static SecureRandom random = new SecureRandom();
    public static Boolean token_exists = false;

    /**
     * Only checks whether the stored preference is non-null; the context is not used.
     */
    public static Boolean checkToken(Context context){
        String str = Utils.getStringPref("token");

        return str != null;
    }

    /**
     * BigInteger drops leading zero bytes from the digest, so the hex string can come out shorter
     * than 32 characters; the loop pads it back. For example, a digest starting with 0x0a gives 31
     * digits before one "0" is added.
     */
    public static String getMD5EncryptedString(String encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        mdEnc.update(encTarget.getBytes());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        // left-pad with zeros to 32 hex digits
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Clears both values only when a token exists, so calling it while logged out has no effect.
     */
    public static void logout(Context context){
        if (checkToken(context)) {
            try{
                Utils.setStringValue("token", null);
                Utils.setStringValue(BaseActivity.LAST_INTERACTION_TIME, null);
            }catch (Throwable tr){
                tr.printStackTrace();
            }
        }
    }

    /**
     * 130 random bits in base 32 give at most 26 characters, and fewer when the top bits are zero.
     */
    public static String nextSessionID() {
        return new BigInteger(130, random).toString(32);
    }
}
