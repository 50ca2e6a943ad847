/*
 * Screen that starts database backup and restore, shows when the last backup ran and where it
 * went, and re-attaches a restored database after checking its master password. onCreate wires the
 * backup and restore tiles, loads the banner ad, fills the info panel and builds the password
 * dialog, then asks for write permission when external storage is mounted. Both tiles launch
 * BackupActivity with a process code of 1 or 2. onActivityResult reads its "result" string and,
 * for a restore, passes the file path on to confirmToAttachDB. The dialog views are shared fields
 * built once by initInputPasswordDialog, so that method must run before confirmToAttachDB.
 */
package systems.dradera.bspassword;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;

public class DatabaseActivity extends BaseActivity {

    private static final String TAG = "databaseActivity";
    private final String DEFAULT_SD_BACKUP_DIR  = "";
    /**
     * Backup directory under the system root, picked in onRequestPermissionsResult when write
     * permission is refused.
     */
    private final String DEFAULT_INTERNAL_BACKUP_DIR  = Environment.getRootDirectory() + "/Backup";
    LinearLayout backupLayout;
    LinearLayout restoreLayout;

    private AdView mAdView;
    /**
     * Assigned only in onRequestPermissionsResult, from one of the two directory constants above.
     */
    String backupDir;
    Dialog passwordDialog;
    TextInputEditText passwordInput;
    Button positiveButton;
    Button negativeButton;

    /**
     * Replaces the dialog's button listeners on each call and then shows the dialog, so a click
     * acts on the path from the most recent call.
     */
    private void confirmToAttachDB(String filePath) {

        final String dbPath = filePath;
        BackupUtils backupUtils = new BackupUtils();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isEnabled()) {
                    // Checked at click time, so a file that disappeared after it was chosen stops
                    // the restore before the password is read.
                    if(!new File(filePath).exists()) {
                        Toast.makeText(DatabaseActivity.this, getResources().getText(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dbPassword = passwordInput.getText().toString().trim();
                    if(dbPassword == null || dbPassword.isEmpty()) {
                        Toast.makeText(DatabaseActivity.this, getString(R.string.warn_missing_data),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        // The typed password is encrypted with itself as the key, and that
                        // encrypted form is what both the check and the restore receive.
                        dbPassword = SecUtils.encrypt(dbPassword, dbPassword);
                        if(((MyApp)getApplication()).checkDBPassword(dbPath, dbPassword)) {
                            backupUtils.restoreUsingMasterkey(dbPath, dbPassword, DatabaseActivity.this);

                        }
                    } catch (Exception e) {
                        Toast.makeText(DatabaseActivity.this, "The master password you entered not correct!", Toast.LENGTH_SHORT).show();
                    } finally {
                        passwordInput.setText("");
                        passwordDialog.dismiss();

                        Intent i = new Intent(DatabaseActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });

        passwordDialog.show();
    }

    /**
     * Loads every stored secret sorted by title in ascending order; initBackup uses it to refuse a
     * backup when there is nothing to save.
     */
    private ArrayList<Secret> getSecretList() throws PackageManager.NameNotFoundException, UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretDao sDao = ((MyApp)getApplication()).getDaoSession().getSecretDao();
        return (ArrayList<Secret>) sDao.queryBuilder().orderAsc(SecretDao.Properties.Sec_title).build().list();
    }

    private String getDBFullPath() {
        String dbPath = ((MyApp)getApplication()).getDBFullPath().toString();
        return dbPath;
    }

    private String getDBName() {
        String dbName = ((MyApp)getApplication()).getDatabaseName();
        return dbName;
    }

    /**
     * Inflates the dialog once and keeps its input field and both buttons in fields, for
     * confirmToAttachDB to wire later.
     */
    private void initInputPasswordDialog() {
        passwordDialog = new Dialog(this);
        passwordDialog.setContentView(R.layout.widget_password_dialog);

        TextView tvDialogTitle = passwordDialog.findViewById(R.id.tv_input_password_title);
        TextView tvDialogCaution = passwordDialog.findViewById(R.id.tv_widget_password_dialog_caution);
        passwordInput = passwordDialog.findViewById(R.id.et_input_password);
        positiveButton = passwordDialog.findViewById(R.id.btn_input_password_positive);
        negativeButton = passwordDialog.findViewById(R.id.btn_input_password_negative);



        tvDialogTitle.setText(getResources().getText(R.string.master_password));
        tvDialogCaution.setText(getText(R.string.database_restore_password_caution));
    }

    private void initMobAd() {
        mAdView = findViewById(R.id.adv_database);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Fills the info panel from stored preferences; onCreate and onResume both call it, so the
     * panel refreshes after returning from BackupActivity.
     */
    private void getDBProcessInfo() {
        String backupDirectory = Utils.getStringPref("backup_directory");
        String lastBackupDate = Utils.getStringPref("last_backup_date");
        Utils.getStringPref("last_restore_date");

        TextView tvLastBackupDate = findViewById(R.id.tv_database_bkp_date);
        TextView tvBackupPath = findViewById(R.id.tv_database_bkp_path);

        // A missing or empty preference is shown as "NA" instead of being parsed.
        if(lastBackupDate == null || lastBackupDate.isEmpty()) {
            tvLastBackupDate.setText("NA");
        } else {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            // The stored value is in seconds and is scaled to milliseconds, e.g. "90" becomes
            // 90000 ms; a non-numeric value throws NumberFormatException out of this method.
            cal.setTimeInMillis(Long.parseLong(lastBackupDate) * 1000);
            String dateString = DateFormat.format("dd-MM-yyyy hh:mm:ss", cal).toString();
            tvLastBackupDate.setText(dateString);
        }

        if(backupDirectory == null || backupDirectory.isEmpty()) {
            tvBackupPath.setText("NA");
        } else {
            tvBackupPath.setText(backupDirectory);
        }
    }

    /**
     * Makes the backup tile open BackupActivity in backup mode, unless the secret list is empty.
     */
    public void initBackup() {
        backupLayout = findViewById(R.id.linlay_database_backup);
        backupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ArrayList<Secret> sList = getSecretList();
                    // With no secrets the toast is shown and BackupActivity is not started.
                    if(sList.size() == 0) {
                        Toast.makeText(DatabaseActivity.this, getString(R.string.backup_warn_no_record), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(getApplicationContext(), BackupActivity.class);
                // Process 1 and request code 1 select the backup branch of onActivityResult.
                intent.putExtra("process", 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    public void initRestore() {
        restoreLayout = findViewById(R.id.linlay_database_restore);
        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BackupActivity.class);
                // Process 2 and request code 2 select the restore branch of onActivityResult.
                intent.putExtra("process", 2);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Same mounted-storage test that onCreate makes inline.
     */
    public boolean isSDMounted() {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isSDPresent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String result_str;

        // A result with no intent or no "result" extra is dropped without a message, even when it
        // is a cancellation.
        if(intent == null) return;

        result_str = intent.getStringExtra("result");
        if(result_str == null) return;

        switch (requestCode) {
            case 1: // Backup
                if(resultCode ==  Activity.RESULT_OK) {
                    Toast.makeText(this, result_str, Toast.LENGTH_LONG).show();
                }
                if(resultCode ==  Activity.RESULT_CANCELED) {
                    Toast.makeText(this, result_str, Toast.LENGTH_LONG).show();
                }
                break;
            case 2: // Restore
                if(resultCode == Activity.RESULT_OK) {
                    // Only a result containing "001" triggers the password dialog. The first four
                    // characters are dropped to get the path, e.g. "001:/x/y.db" gives "/x/y.db".
                    if(result_str.contains("001")) {
                        String dbPath =  result_str.substring(4);
                        confirmToAttachDB(dbPath);
                    }
                }

                if(resultCode ==  Activity.RESULT_CANCELED) {
                    Toast.makeText(this, result_str, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Asked for at runtime in onCreate under request code 200.
     */
    final String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        // Runs before any view setup, so the screen can leave early when the token is missing.
        logoutIfTokenMissing();

        initBackup();
        initRestore();
        initMobAd();

        getDBProcessInfo();
        // Must come before any restore result arrives, because confirmToAttachDB uses the fields
        // it sets.
        initInputPasswordDialog();

        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(isSDPresent) {
            // Runtime permission requests exist from API 23 on; the request code 200 matches the
            // case in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions

                        (permissions, 200);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // grantResults is empty when the permission request was cancelled
                boolean writePermission = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Both an empty result and a denial count as refusal and select the internal
                // directory.
                this.backupDir = writePermission ? DEFAULT_SD_BACKUP_DIR : DEFAULT_INTERNAL_BACKUP_DIR;
                break;
        }

        // mkdirs also creates any missing parent directories of the chosen backup path.
        File baseDir = new File(this.backupDir);
        if(!baseDir.exists()) {
            baseDir.mkdirs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("resume event triggered!");
        // Refreshes the backup date and path, which BackupActivity may have changed while this
        // screen was paused.
        getDBProcessInfo();
    }
}
