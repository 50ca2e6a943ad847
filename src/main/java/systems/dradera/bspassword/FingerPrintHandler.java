package systems.dradera.bspassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Singleton fingerprint callback. After a match it also creates a session token, stores it and
 * opens MainActivity.
 */
public class FingerPrintHandler extends FingerprintManagerCompat.AuthenticationCallback implements SessionGenerator {

    private static FingerPrintHandler SINGLE_INSTANCE = null;
    private static Context context;
    /**
     * Shared by every caller. cancelAuth sets it to null and the next getInstance call creates a
     * new one, so call getInstance again before restarting authentication.
     */
    static CancellationSignal cancellationSignal;
    int errorCode;

    private FingerPrintHandler(Context context) {
        super();
    }

    /**
     * @return FingerPrintHandler
     * initialize FingerPrintHandler singleton instance
     * @param context
     */
    public static synchronized FingerPrintHandler getInstance(Context context) {
        // Replaced on every call, even when the instance already exists, so callbacks always act
        // on the last context passed in.
        FingerPrintHandler.context = context;
        if (FingerPrintHandler.cancellationSignal == null)
            FingerPrintHandler.cancellationSignal = new CancellationSignal();
        if (SINGLE_INSTANCE == null) {
            SINGLE_INSTANCE =
                    new FingerPrintHandler(FingerPrintHandler.context);

        }
        return SINGLE_INSTANCE;
    }

    /* ---                                                            */
    /* --- update(String statusMessage, boolean authFailed) ----------*/
    /* ---                                                            */
    /* update fingerPrint authentication by setting the   */
    /* text field in the login page - strange implementation *****    */

    private void update(String statusMessage, boolean authFailed) {

        // The context must be an Activity showing the login layout. Both views are looked up again
        // on every update.
        TextView fingerStatus = (TextView) (((Activity) this.context).findViewById(R.id.tv_login_fingerprint_state));
        ImageView imgIcon = ((Activity) this.context).findViewById(R.id.iv_fingerprint);

        fingerStatus.setText(statusMessage);
        // authFailed true picks dark gray, which help and success messages use. False picks the
        // error color.
        if (authFailed) {
                fingerStatus.setTextColor(
                    ContextCompat.getColor(context, R.color.colorDarkGray));
        }
        else {
            // Code 5 is the cancel code: the text changes but the color does not. errorCode keeps
            // its last value until startAuth clears it for the next scan.
            if (errorCode == 5)  // cancel!
                return;
            fingerStatus.setTextColor(
                    ContextCompat.getColor(context, R.color.colorError));
        }
    }

    public void cancelAuth() {
        if (cancellationSignal != null) {
            // A cancelled signal stays cancelled, so it is dropped here and recreated in
            // getInstance.
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public String generateToken() {
        TokenGenerator tokenGenerator = new TokenGenerator();
        return tokenGenerator.nextSessionID();
    }

    public FingerprintManagerCompat.AuthenticationCallback getAuthCallback() {
        return this;
    }

    /* ---                                                            */
    /* --- onAuthenticationError        ----------*/
    /* ---                                                            */
    /* When an unrecoverable error has been encountered and        */
    /* the operation is complete, this callback is called. */


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Stored so update can tell a cancel apart from real errors.
        errorCode = errMsgId;
        String msg;
        // A cancel shows the default prompt again instead of an error text.
        if (errorCode == 5) {   // cancel message
            msg = context.getString(R.string.msg_fingerprint_default);
        } else
                msg = context.getString(R.string.msg_fingerprint_auth_err) + ":" + errString;
            update(msg, false);
        }


    /* ---                                                            */
    /* ---                       onAuthenticationFailed               */
    /* ---                                                            */
    /* Only called when fingerprint image is good, but not recognized   */
    /* not called if fingerprint image is bad  */

    @Override
    public void onAuthenticationFailed() {
        String msgFailed = context.getString(R.string.msg_fingerprint_fail);
        update(msgFailed, false);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Called when an non-fatal error has occurred.
        update(context.getString(R.string.error) + ":" + helpString, true);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // On success the token is saved under the "token" preference, then MainActivity starts and
        // the login Activity finishes.
        update(context.getString(R.string.msg_fingerprint_success), true);
        String token=this.generateToken();
        if (token != null || !token.isEmpty()) {
            saveToken(token);

            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();
        }
    }

    @Override
    public void saveToken(String token) {
        Utils.setStringPref("token", token);
    }

    /* ---                                                            */
    /* --- startAuth(FingerprintManagerCompat, CryptoObject)          */
    /* ---                                                            */

    public void startAuth(FingerprintManagerCompat fingerprintManagerCompat, FingerprintManagerCompat.CryptoObject cryptoObject) {

            /* ---- call authenticate with our callback object ---- */
        errorCode = 0;
        fingerprintManagerCompat.authenticate(cryptoObject, 0, cancellationSignal, this, null);
    }
}
