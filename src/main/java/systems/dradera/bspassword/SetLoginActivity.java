/*
 * Screen for setting the master password for the first time or replacing it. A saved "caspian"
 * value marks a password as already set. Save checks length and confirmation, creates a "token" on
 * first setup and passes the trimmed password to AsyncSetPassword. That task stores the new
 * password through SecurityUtils.encryptWithPublicKey off the UI thread. Back on the UI thread it
 * swaps the database key through MyApp.changeKey, restores the old password if the key swap fails
 * for an already set password, may run an auto backup, and opens MainActivity.
 */
package systems.dradera.bspassword;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;

public class SetLoginActivity extends BaseActivity {

    TextInputEditText passwordInput, confirmInput;
    TextInputLayout passwordLayout, confirmLayout;
    /**
     * Fixed in onCreate from whether "caspian" holds a value. It decides whether Save creates a
     * token and whether a failed key change is rolled back.
     */
    Boolean isPasswordSet = false;
    TextView noteView;
    /**
     * Counts Cancel presses while no token exists; the third press closes the screen.
     */
    int failedAttempts = 0;
    MyApp app;
    /**
     * Created while the activity is constructed on the UI thread, so anything encPasswordThread
     * posts to it runs on that thread.
     */
    Handler handler = new Handler();
    private AdView mAdView;


    private MyApp getApp() {
        return (MyApp) getApplication();
    }

    /**
     * Returns all stored secrets ordered by title, ascending. onPostExecute uses only the count,
     * to decide whether to run an auto backup.
     */
    private ArrayList<Secret> getSecretList() throws PackageManager.NameNotFoundException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return (ArrayList<Secret>) ((MyApp) getApplication())
                .getDaoSession()
                .getSecretDao()
                .queryBuilder()
                .orderAsc(SecretDao.Properties.Sec_title)
                .build()
                .list();
    }

    private void initViews() {

        passwordInput = findViewById(R.id.et_set_login1);
        confirmInput = findViewById(R.id.et_set_login2);

        passwordLayout = findViewById(R.id.til_set_password_password);
        confirmLayout = findViewById(R.id.til_set_password_confirm);

        passwordInput.addTextChangedListener(new MyTextWatcher(this, passwordInput, passwordLayout));
        confirmInput.addTextChangedListener(new MyTextWatcher(this, confirmInput, confirmLayout));

        noteView = findViewById(R.id.tv_set_login_note);
    }

    /**
     * A missing "token" preference means first setup, so the bar shows the app name with the
     * set-password subtitle. Otherwise it shows the change title, no subtitle and the change
     * caution.
     */
    private void setTitle() {
        // check if changing master password
        if (Utils.getStringPref("token") == null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setSubtitle(getString(R.string.activity_title_set_login));
            noteView.setText(getResources().getText(R.string.master_password_set_caution));
        } else {
            getSupportActionBar().setTitle(getString(R.string.activity_title_change_master_pwd));
            getSupportActionBar().setSubtitle(null);
            noteView.setText(getResources().getText(R.string.master_password_change_caution));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login);

        app = this.getApp();

        //if no password is stored yet, isPasswordSet is false
        String loginKey = Utils.getStringPref("caspian");
        if (loginKey == null) {
            isPasswordSet = false;
        } else {
            isPasswordSet = true;
        }

        initViews();
        setTitle();
        // message shown when the password is too short
        String caution = getString(R.string.warn_min_pwd_length) + " " + String.valueOf(6) + " " + getString(R.string.chars) + "!";

        Button save = findViewById(R.id.btn_set_login_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Length is measured after trimming, so "  abc  " counts as 3 and is rejected.
                if (passwordInput.getText().toString().trim().length() < 6) {
                    passwordLayout.setError(caution);
                    return;
                }

                // The comparison uses the untrimmed texts, so "secret1 " and "secret1" count as
                // different even though both would be saved as "secret1".
                if (!passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
                    passwordLayout.setError(getString(R.string.warn_password_not_match));
                    confirmLayout.setError(getString(R.string.warn_password_not_match));
                } else if (passwordInput.getText().length() >= 6) {
                    //generate a session token only when no password is set yet
                    if (!isPasswordSet) {
                        try {
                            // The token is written before the task runs, so it remains even if
                            // storing the password then fails.
                            Utils.setStringPref("token", TokenGenerator.nextSessionID());
                            new AsyncSetPassword(SetLoginActivity.this, passwordInput.getText().toString().trim()).execute();

                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    } else {
                        try {
                            new AsyncSetPassword(SetLoginActivity.this, passwordInput.getText().toString().trim()).execute();
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                }
            }
        });

        Button cancel = findViewById(R.id.btn_set_login_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With a token, Cancel returns to settings. Without one, the user is warned, and
                // the third press closes the screen anyway.
                boolean hasToken = Utils.hasToken("token");

                if (hasToken) {
                    Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                    finish();
                    startActivity(settings);
                } else {
                    Toast.makeText(SetLoginActivity.this, getString(R.string.warn_login_pwd_set), Toast.LENGTH_SHORT).show();

                    failedAttempts++;
                    if (failedAttempts == 3) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Runs one password change in three stages. The constructor, on the UI thread, reads the
     * current password; doInBackground stores the new one; onPostExecute, back on the UI thread,
     * updates the database key and navigates.
     */
    private class AsyncSetPassword extends AsyncTask<Void, Void, Void> {
        String newPassword, oldPassword, newKey, oldKey;
        Boolean stored = false;
        ProgressBar progressBar;
        Context context;

        AsyncSetPassword(Context context, String password) {
            this.context = context;
            newPassword = password.trim();
            progressBar = findViewById(R.id.setlogin_progbar);
            // Decrypted before the new value overwrites "caspian", and null when no password was
            // stored yet. It is needed both to derive the old database key and to restore the old
            // password.
            oldPassword = SecurityUtils.decryptQuietly(SetLoginActivity.this, Utils.getStringPref("caspian"));
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                //encrypt and store the new password with the public key
                stored = SecurityUtils.encryptWithPublicKey(this.context, newPassword) != null;

            } catch (Exception e) {
                e.getStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            BackupUtils bu = new BackupUtils();

            try {
                //generate old and new secret keys for the database
                oldKey = SecUtils.encrypt(oldPassword, oldPassword);
                newKey = SecUtils.encrypt(newPassword, newPassword);
            } catch (Exception e) {
                e.getStackTrace();
            }


            try {
                //changes password key in greendao config once the new password is stored; a vault
                //that keeps its old key gets the old password stored again
                if (stored && !app.changeKey(oldKey, newKey) && isPasswordSet) {
                    stored = false;
                    SecurityUtils.encryptWithPublicKey(this.context, oldPassword);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

            // a new password that is not in place leaves this screen open
            if (!stored) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SetLoginActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }


            // reset backup state
            Utils.setBooleanPref("backupState", false);

            // check if auto backup is activated
            Boolean activateAutoBackup = Utils.getBooleanPref("activateAutoBackup");

            // get list of records
            int recordsCount = 0;
            try {
                // A failed query leaves the count at 0, which skips the backup.
                recordsCount = getSecretList().size();
            } catch (Exception ex) {
                ex.getStackTrace();
            }

            // if auto backup activated then auto backup
            if (activateAutoBackup && recordsCount > 0) {
                try {
                    bu.autoBackup(SetLoginActivity.this);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // On success the bar is hidden, MainActivity is opened and this screen finishes, so
            // Back does not return to it.
            progressBar.setVisibility(View.GONE);
            Intent main = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(main);
            finish();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts; both exit paths of onPostExecute hide it again.
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Has no constructor, so password, activity and progressBar must be assigned before start().
     * It shows the bar through the activity's handler and then encrypts on its own thread, which
     * also stores the result under "caspian" through encryptWithPublicKey.
     */
    class encPasswordThread extends Thread {
        String password;
        SetLoginActivity activity;
        ProgressBar progressBar;

        @Override
        public void run() {
            try {
                // The view may only be changed on the UI thread, so the change is posted instead
                // of made here.
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                //encrypt and store the password with the public key
                SecurityUtils.encryptWithPublicKey(activity, password.trim());

            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

}
