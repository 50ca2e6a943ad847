/*
 * Settings screen that binds its rows, switches and idle-time spinner to preferences stored
 * through Utils, and opens other screens, the store, a share chooser or email. onCreate sets the
 * layout, checks the login token, then runs initViews, loads the banner ad and builds the
 * password-change warning dialog; the dialog's views exist only after that last step, and the
 * click handlers that use it run later. The password row reads the secret count and looks for a
 * backup database file to choose between opening SetLoginActivity at once or warning first.
 * Storage permission results, request code 200, land in the static writePermissionGranted flag and
 * can uncheck the auto-backup switch.
 */
package systems.dradera.bspassword;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;

public class SettingsActivity extends BaseActivity {

    LinearLayout databaseLayout, passwordLayout, policyLayout, rateLayout, shareLayout, contactLayout;
    Switch fingerprintSwitch, lockSwitch, autoBackupSwitch; Spinner idleSpinner;
    TextView fingerprintStateText, policyText, versionText;
    private AdView mAdView;
    /**
     * Holds a single permission, so onRequestPermissionsResult only needs to read the first grant
     * result.
     */
    final String[] storagePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shared by every instance and set here only in onRequestPermissionsResult; it starts false
     * and keeps the last answer received.
     */
    static Boolean writePermissionGranted = false;
    private Dialog backupConsistencyWarningDialog;
    private TextView tv_widget_backup_consistency_dialog;
    private Button btnBackupConsistencyWarningPositive, btnBackupConsistencyWarningNegative;

    /**
     * Picks the warning text from the auto-backup preference and shows the dialog built in
     * initPasswordChangeWarningDialog, which must have run first. Each call sets new button
     * listeners, replacing the ones from earlier calls.
     */
    private void confirmToChangePassword() {
        if(Utils.getBooleanPref("activateAutoBackup")){
            tv_widget_backup_consistency_dialog.setText(getResources().getText(R.string.warn_auto_backup_consistency));
        }
        else{
            tv_widget_backup_consistency_dialog.setText(getResources().getText(R.string.warn_backup_consistency));
        }
        btnBackupConsistencyWarningPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches dismiss the dialog; only an enabled button also opens
                // SetLoginActivity.
                if(v.isEnabled()) {
                    Intent intent = new Intent(v.getContext(), SetLoginActivity.class);
                    startActivity(intent);
                }
                backupConsistencyWarningDialog.dismiss();
            }
        });

        btnBackupConsistencyWarningNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupConsistencyWarningDialog.dismiss();
            }
        });

        backupConsistencyWarningDialog.show();
    }

    /**
     * Loads every stored secret sorted by title, ascending, through the DAO from the application's
     * DAO session; any failure is rethrown to the caller.
     */
    private ArrayList<Secret> getSecretList() throws
            PackageManager.NameNotFoundException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        ArrayList<Secret> secretList;
        try{
            SecretDao secretDao = ((MyApp) getApplication()).getDaoSession().getSecretDao();
            secretList = (ArrayList<Secret>) secretDao
                    .queryBuilder()
                    .orderAsc(SecretDao.Properties.Sec_title)
                    .build().list();
        }catch (Exception e){
            throw e;
        }
        return secretList;
    }

    /**
     * Loads an ad request into the banner view in the settings layout.
     */
    private void initMobAd() {
        mAdView = findViewById(R.id.adv_settings);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Inflates the warning dialog once and keeps its text view and two buttons for
     * confirmToChangePassword to fill in and wire up on every use.
     */
    private void initPasswordChangeWarningDialog(){

        backupConsistencyWarningDialog = new Dialog(this);
        backupConsistencyWarningDialog.setContentView(R.layout.widget_backup_consistency_warning_dialog);
        tv_widget_backup_consistency_dialog = backupConsistencyWarningDialog.findViewById(R.id.tv_widget_backup_consistency_dialog_caution);
        btnBackupConsistencyWarningPositive = backupConsistencyWarningDialog.findViewById(R.id.btn_backup_consistency_dialog_positive);
        btnBackupConsistencyWarningNegative = backupConsistencyWarningDialog.findViewById(R.id.btn_backup_consistency_dialog_negative);

    }

    /**
     * Finds the views, attaches every listener, then restores switch and spinner state from
     * preferences and shows the version. A NameNotFoundException can only come from showAppVersion
     * at the very end, after everything else is set up.
     */
    private void initViews() throws PackageManager.NameNotFoundException {

        databaseLayout = findViewById(R.id.linlay__settings_database);
        passwordLayout = findViewById(R.id.linlay__settings_password);
        policyLayout = findViewById(R.id.linlay_settings_policy);
        rateLayout = findViewById(R.id.linlay_settings_rate);
        shareLayout = findViewById(R.id.linlay_settings_share);
        contactLayout = findViewById(R.id.linlay_settings_contact);
        fingerprintStateText = findViewById(R.id.tv_settings_finprint_state);
        fingerprintSwitch = findViewById(R.id.sw_settings_fingerprint);
        lockSwitch = findViewById(R.id.sw_settings_lock);
        autoBackupSwitch = findViewById(R.id.sw_settings_auto_backup);
        idleSpinner = findViewById(R.id.spin_idle);
        policyText = findViewById(R.id.tv_settings_policy);
        versionText = findViewById(R.id.tv_settings_app_version);


        databaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, DatabaseActivity.class);
                startActivity(intent);
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays 0 when the query throws, so a read failure is treated like an empty store.
                int secCount = 0;
                try {
                    secCount = getSecretList().size();
                }catch (Exception e){
                }
                BackupUtils backupUtils = new BackupUtils();
                Boolean noNeedToEnterLogin = true, isBackupSet = false, isBackupDirSet = false;
                /** if there are no secrets, look for an existing backup database before allowing
                 * the DB password change*/
                if(secCount == 0){
                    String backupDir = Utils.getStringPref("backup_directory");
                    if(backupDir != null && !backupDir.isEmpty()){
                        // Looks for the backup file under the saved directory. For example, a
                        // saved directory /x gives /x/mysecrets_encrypted_bak.db; if that file
                        // exists, the dialog is shown.
                        File bakFile = new File(backupDir + File.separator + "mysecrets_encrypted_bak.db");
                        if(bakFile.exists()){
                            isBackupSet = true;
                            noNeedToEnterLogin = false;
                        }
                        else{
                            isBackupSet = false;
                            noNeedToEnterLogin = true;
                            //if file doesn't exist then [backup_directory] value in preference will be deleted
                            Utils.setStringPref("backup_directory", null);
                        }
                    }
                    else{
                        /** backup_directory in preference is empty*/
                        noNeedToEnterLogin = true;
                    }
                    // Reached both when no directory was saved and when the saved one lacked the
                    // file. The directory returned by BackupUtils.setBackupDir is then checked for
                    // the same file name.
                    if(!isBackupSet){
                        /**set another directory for backup database*/
                        String bakDir = backupUtils.setBackupDir();
                        File bakFile = new File(bakDir + File.separator + "mysecrets_encrypted_bak.db");

                        if(bakFile.exists()){
                            isBackupDirSet = true;
                            noNeedToEnterLogin = false;
                        }
                        else{
                            isBackupDirSet = false;
                            noNeedToEnterLogin = true;
                        }
                    }
                }
                if(noNeedToEnterLogin) {
                    Intent intent = new Intent(SettingsActivity.this, SetLoginActivity.class);
                    startActivity(intent);
                }
                else {
                    confirmToChangePassword();
                }
            }
        });

        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes links inside the policy text clickable; this takes effect only once the
                // row has been tapped.
                policyText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIt("Manage your sensitive data");
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmail(SettingsActivity.this, 0);
            }
        });
        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean activateAutoBackup) {
                // Turning the switch off saves false with no permission step. Turning it on asks
                // for storage permission when the flag is still false, and the preference is saved
                // as true either way; a later denial unchecks the switch, which fires this
                // listener again and saves false.
                if(activateAutoBackup){
                    boolean isSDGranted = getIfWriteGranted();
                    if(!isSDGranted) {
                        requestSDPermission();
                    }
                }
                Utils.setBooleanPref("activateAutoBackup", activateAutoBackup);
            }
        });
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.setBooleanPref("activateFingerPrint", b);
            }
        });

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.setBooleanPref("activateAutoLock", b);
            }
        });

        idleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the item's value, not its position. For example, position 2 holds 3, so 3
                // seconds is stored.
                Utils.setIntPref("idleTimeThreshold", Integer.parseInt(adapterView.getItemAtPosition(i).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //check is fingerprint supported and set values accordingly
        fingerprintSwitch.setEnabled(FingerPrintUtils.isFingerPrintSupported(this));
        setFingerPrintState();

        // These calls run after the listeners are attached, so a restored value that differs from
        // the layout's state fires its listener. That writes the same value back and, for
        // auto-backup turned on, starts a permission request.
        autoBackupSwitch.setChecked(Utils.getBooleanPref("activateAutoBackup"));
        lockSwitch.setChecked(Utils.getBooleanPref("activateAutoLock"));
        fingerprintSwitch.setChecked(Utils.getBooleanPref("activateFingerPrint"));
        // The spinner offers 1 to 7 seconds, so position = stored seconds - 1.
        Integer[] seconds = {1, 2, 3, 4, 5, 6, 7};
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_spinner_item, seconds);
        idleSpinner.setAdapter(adapter);
        int idleThresh = Utils.getIntPref("idleTimeThreshold");
        // A stored 5 selects position 4, which shows 5. A stored 0 also gives position -1, the
        // same as the else branch.
        if(idleThresh>-1){
            idleSpinner.setSelection(idleThresh-1);
        }
        else{
            idleSpinner.setSelection(-1);
        }

        showAppVersion();
    }
    /**
     * Checks the conditions in a fixed order and shows the message for the first one that fails:
     * SDK level, sensor, permission, secure lock screen, enrolled fingerprint. Only when all five
     * pass does it report fingerprint as available.
     */
    private void setFingerPrintState() {
        if(!FingerPrintUtils.isSDKSupported()){
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_state_sdk_err));
        }
        else if(!FingerPrintUtils.isHardwareSupported(this)){
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_state_sensor_err));
        }
        else if(!FingerPrintUtils.isPermissionGranted(this)){
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_state_permission_err));
        }
        else if(!FingerPrintUtils.isScreenSecured(this)){
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_state_lock_err));
        }
        else if(!FingerPrintUtils.isFingerPrintAvailable(this)){
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_state_record_err));
        }
        else{
            fingerprintStateText.setText(getString(R.string.msg_fingerprint_state_available));
        }

    }

    /**
     * Sends a plain-text share with the given subject and a body ending in the store listing link,
     * shown through a chooser. Any exception is swallowed, so a failed share does nothing.
     */
    private void shareIt(String title) {
        try {
            final String appPackageName = "systems.dradera.bspassword";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String body = "\nGive this password manager app a try - :\n\n";

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, body + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");
            startActivity(Intent.createChooser(shareIntent, "Share Using"));

        } catch (Exception e) {
        }
    }

    /**
     * Opens this package's listing through the market URI. The flags keep the store page out of
     * the back history and in its own task. If no app handles that URI, it falls back to the web
     * listing over http.
     */
    void rateApp(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Shows versionName from this package's own PackageInfo; the exception passes up through
     * initViews to onCreate.
     */
    void showAppVersion() throws PackageManager.NameNotFoundException {
        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String versionName = pinfo.versionName;
        versionText.setText(versionName);
    }

    /**
     * The request is answered asynchronously, so the value returned is the flag from an earlier
     * result, not from this request. Below Android M no request is made, and this class never
     * changes the flag.
     */
    public Boolean getIfWriteGranted(){
        requestSDPermission();
        return writePermissionGranted;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Runs before initViews, so the token check comes before any listener or preference is
        // touched.
        logoutIfTokenMissing();
        try {
            initViews();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initMobAd();
        // Runs after initViews, but the dialog fields are only used from click handlers, which
        // cannot fire before onCreate returns.
        initPasswordChangeWarningDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // check if request code is same as what is passed here it is 200
        if (requestCode == 200) {
            // An empty result means the request was interrupted with no answer, so the flag and
            // the switch stay as they are.
            if(grantResults.length==0){
                return;
            }
            writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!writePermissionGranted) {
                // A denial unchecks auto-backup, and its listener then stores false in the
                // preference.
                autoBackupSwitch.setChecked(false);
            }
        }
    }

    /**
     * Runtime permission requests exist only from Android M (API 23). The code 200 here is the one
     * onRequestPermissionsResult checks for.
     */
    public void requestSDPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(storagePermissions, 200);
        }
    }
}
