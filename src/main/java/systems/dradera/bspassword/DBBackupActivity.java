/*
 * Copies the app's database file into a folder the user picks. Tapping the backup row opens the
 * system folder picker. onActivityResult keeps the returned tree URI in backupUri and calls
 * backupSdCard with the database path read in onCreate. backupSdCard writes through the folder's
 * DocumentFile, reusing a file that has the database's name or creating one, and copies the bytes
 * in 1024-byte chunks.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class DBBackupActivity extends AppCompatActivity {

    LinearLayout backupLayout;
    /**
     * Starts as a Documents/Backup path and is replaced by the picked tree URI's path on each
     * backup.
     */
    private String DEFAULT_BACKUP_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/Backup";
    private String DB_PATH;
    Uri backupUri = null;
    /**
     * OPEN_REQUEST_CODE tags the folder-picker request and is the one code onActivityResult acts
     * on.
     */
    private static final int CREATE_REQUEST_CODE = 40;
    private static final int OPEN_REQUEST_CODE = 41;
    private static final int SAVE_REQUEST_CODE = 42;
    private static final int OPEN_DOCUMENT_TREE_REQUEST_CODE = 43;

    /**
     * backupUri must already hold the picked tree URI. When the source file does not exist,
     * nothing is written.
     */
    public void backupSdCard(String SrcPath) throws IOException {

        String mDatabaseName = ((MyApp)this.getApplication()).getDatabaseName();

        DocumentFile out = DocumentFile.fromTreeUri(getApplicationContext(), backupUri);

        // The path part of the tree URI, kept for the log.
        DEFAULT_BACKUP_DIR = backupUri.getPath().toString();

        FileInputStream mInput;
        OutputStream mOutput;


        File mSourceDb = new File(SrcPath);
        if (mSourceDb.exists()) {


            try {
                mInput = new FileInputStream(mSourceDb);

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                mInput = null;

            }

            // The picked folder is written through its DocumentFile, as a tree URI names no local
            // path.
            DocumentFile mFileBackup = out.findFile(mDatabaseName);
            // Reusing an existing file with the same name keeps repeated backups from piling up
            // extra copies in the folder.
            if (mFileBackup == null) {
                mFileBackup = out.createFile("application/octet-stream", mDatabaseName);
            }

            // Mode "wt" truncates the target, so a smaller database leaves no bytes from an older
            // backup behind.
            mOutput = getContentResolver().openOutputStream(mFileBackup.getUri(), "wt");

            byte[] mBuffer = new byte[1024];

            int mLength;

            try {
                // Copies until read returns -1 at end of file; each pass writes only the bytes
                // actually read.
                while ((mLength = mInput.read(mBuffer)) > 0) {

                    mOutput.write(mBuffer, 0, mLength);
                }

                Toast.makeText(this, R.string.backup_sdcard_message, Toast.LENGTH_LONG).show();
            } finally {
                // Close the streams
                mOutput.flush();
                mOutput.close();
                mInput.close();
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == OPEN_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                if (resultData != null) {
                    backupUri = resultData.getData();

                    String selecteddir = backupUri.toString();
                    Toast.makeText(this, "directory selected:" + selecteddir, Toast.LENGTH_LONG).show();

                    try {
                        backupSdCard(DB_PATH);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.message_backup_fail, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbbackup);

        // DB_PATH is set here from the application, before any tap can start a backup.
        DB_PATH = ((MyApp)this.getApplication()).getDBFullPath().toString();

        backupLayout = findViewById(R.id.linlay_dbbackup_backup);

        backupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //buka file manager

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, OPEN_REQUEST_CODE);

            }
        });

    }
}
