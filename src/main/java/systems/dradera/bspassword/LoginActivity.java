/*
 * Unlocks the app with the entered password or, when enabled in preferences, a fingerprint.
 * onCreate first sets up the fingerprint UI, sends the user to SetLoginActivity when the "caspian"
 * preference is missing or empty, and wires the login button. A matching password produces a new
 * session token stored under the "token" preference, cancels any running fingerprint scan and
 * opens MainActivity. Tapping the fingerprint icon toggles a scan run through FingerPrintHandler
 * with a Cipher prepared by FingerPrintUtils.
 */
package systems.dradera.bspassword;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import javax.crypto.Cipher;

public class LoginActivity extends AppCompatActivity implements SessionGenerator {
    EditText passwordField;
    String token;
    /**
     * Read from the "activateFingerPrint" preference in initFingerPrint.
     */
    Boolean fingerprintEnabled = false;
    TextView fingerprintStateText;
    ImageView fingerprintIcon;
    FingerPrintHandler fingerPrintHandler = null;
    FingerprintManagerCompat fingerprintManager = null;
    /**
     * True while a scan started from the icon is running; each tap on the icon flips it.
     */
    Boolean authActive = false;
    private Cipher cipher;

    /**
     * Builds a system BiometricPrompt with fixed texts and a Cancel button whose handler does
     * nothing; this API exists only from Android P, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void displayBiometricPrompt() {
        BiometricPrompt bioPrompt = new BiometricPrompt.Builder(this)
                .setDescription("Description")
                .setTitle("Title")
                .setSubtitle("Subtitle")
                .setNegativeButton("Cancel", this.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .build();
    }

    /**
     * Shows one of three states. Fingerprint login enabled shows the icon and hint and prepares
     * the key and cipher; supported but not enabled shows only an "available" hint; unsupported
     * hides both.
     */
    private void initFingerPrint() {
        Drawable mImg = Utils.setVectorForPreLollipop(R.drawable.state_fingerprint, LoginActivity.this);

        fingerprintEnabled = Utils.getBooleanPref("activateFingerPrint");

        fingerprintStateText = findViewById(R.id.tv_login_fingerprint_state);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);

        if (fingerprintEnabled) {
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_default));
            fingerprintStateText.setVisibility(View.VISIBLE);
            fingerprintIcon.setImageDrawable(mImg);
            fingerprintIcon.setVisibility(View.VISIBLE);

            // The key is generated before cipherInit; if the cipher comes back null the icon stays
            // visible but taps do nothing.
            FingerPrintUtils.generateKey();
            cipher = FingerPrintUtils.cipherInit();

            fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(cipher!=null){
                        // The first tap starts a scan with the cipher wrapped in a CryptoObject,
                        // and the next tap cancels it.
                        if (!authActive) {
                            fingerPrintHandler = FingerPrintHandler.getInstance(LoginActivity.this);
                            fingerprintManager = FingerprintManagerCompat.from(LoginActivity.this);
                            FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                            fingerPrintHandler.startAuth(fingerprintManager, cryptoObject);
                            fingerprintStateText.setText(getString(R.string.msg_fingerprint_login));
                            authActive = true;
                        }
                        else {
                            fingerPrintHandler.cancelAuth();
                            authActive = false;
                        }
                    }
                }
            });

        }
        else {
            if (FingerPrintUtils.isFingerPrintSupported(this)) {
                fingerprintIcon.setVisibility(View.INVISIBLE);
                fingerprintStateText.setText(getString(R.string.msg_fingerprint_available));
                fingerprintStateText.setVisibility(View.VISIBLE);
            }
            else {
                fingerprintStateText.setVisibility(View.INVISIBLE);
                fingerprintIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public String generateToken() {
        // The token is taken from the static TokenGenerator.nextSessionID.
        new TokenGenerator();
        return TokenGenerator.nextSessionID();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs before the redirect check below; finish() does not end onCreate, so the login
        // button is wired even when redirecting.
        initFingerPrint();

        String caspian = Utils.getStringPref("caspian");

        // Without a non-empty "caspian" preference the user is sent to SetLoginActivity instead.
        if (caspian == null || caspian.isEmpty()) {
            startActivity(new Intent(this, SetLoginActivity.class));
            this.finish();
        }

        Button loginButton = findViewById(R.id.btn_login);
        passwordField = findViewById(R.id.et_login_password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered password is trimmed before SecurityUtils compares it.
                if (SecurityUtils.isPasswordMatch(LoginActivity.this, passwordField.getText().toString().trim())) {
                    token = generateToken();
                    // Stored under "token", the key MainEmptyActivity checks to skip this screen
                    // on the next start.
                    saveToken(token);
                    // Null unless the fingerprint icon was tapped at least once.
                    if (fingerPrintHandler != null) {
                        fingerPrintHandler.cancelAuth();
                    }
                    fingerprintStateText.setText(getString(R.string.msg_login_success));
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
                else {
                    // A wrong password clears the field and shows an error on it.
                    passwordField.setText("");
                    passwordField.setError(getString(R.string.err_wrong_password));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void saveToken(String token) {
        Utils.setStringPref("token", token);
    }
}
