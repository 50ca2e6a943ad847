/*
 * Chooses between backing up and listing backups from the launching Intent's "process" extra, then
 * hands a single string back through returnResult, which sets the result and finishes. The backup
 * path finishes at once. The list path fills fileNames and filePaths side by side and stays open
 * until a row is tapped, unless the folder is missing, unreadable or empty.
 */
package systems.dradera.bspassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import systems.dradera.bspassword.adapters.BackupAdapter;

/**
 * Started by DatabaseActivity for a result. Process 1 backs the database up into the backup
 * folder; process 2 lists that folder's files and returns the one picked as "001:" + its path.
 * The message or the path goes back under "result".
 */
public class BackupActivity extends BaseActivity {

    /**
     * Kept index-aligned with filePaths: row i of the list view is entry i of both lists, and the
     * click handler relies on that.
     */
    List<String> fileNames = new ArrayList<>();
    List<String> filePaths = new ArrayList<>();

    /**
     * Both jobs end here, so the caller always finds its text under the same "result" key.
     */
    private void returnResult(int resultCode, String result) {
        setResult(resultCode, new Intent().putExtra("result", result));
        finish();
    }

    private void backup() {
        try {
            new BackupUtils().autoBackup(this);
            returnResult(Activity.RESULT_OK, getString(R.string.msg_db_backup_success));
        } catch (IOException e) {
            // A failed backup is reported as RESULT_CANCELED with a message instead of being
            // rethrown.
            returnResult(Activity.RESULT_CANCELED, getString(R.string.message_backup_fail));
        }
    }

    private void listBackups() {
        String backupDir = Utils.getStringPref("backup_directory");
        // An unset or empty preference falls back to whatever folder setBackupDir returns.
        if (backupDir == null || backupDir.isEmpty()) {
            backupDir = new BackupUtils().setBackupDir();
        }
        File[] files = new File(backupDir).listFiles();
        // listFiles gives null when the path is not a readable directory; that case and an empty
        // folder both cancel with file_not_found.
        if (files == null || files.length == 0) {
            returnResult(Activity.RESULT_CANCELED, getString(R.string.file_not_found));
            return;
        }
        for (File file : files) {
            fileNames.add(file.getName());
            filePaths.add(file.getAbsolutePath());
        }

        ListView backupList = findViewById(R.id.lv_backup);
        backupList.setAdapter(new BackupAdapter(this, fileNames, filePaths, false));
        backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filePaths directly; tapping row 0 returns "001:" followed by
                // the first file's absolute path.
                returnResult(Activity.RESULT_OK, "001:" + filePaths.get(position));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        logoutIfTokenMissing();

        // Any value other than 1, including a missing extra (default 0), lists backups.
        if (getIntent().getIntExtra("process", 0) == 1) {
            backup();
        } else {
            listBackups();
        }
    }
}
