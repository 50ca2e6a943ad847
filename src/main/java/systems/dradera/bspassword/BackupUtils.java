package systems.dradera.bspassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupUtils extends BaseActivity{


    static Context appContext = MyApp.appContext;
    private static String dbPath;

    public BackupUtils() {
        dbPath = String.valueOf(appContext.getDatabasePath("mysecrets_encrypted.db"));
    }

    /**
     * Return a Boolean indicating whether the checksum stored in shared preferences is the same
     * as the checksum of the backup file passed as argument
     * @param context
     * @param currentBackup
     * @return
     */
    static Boolean checksumMatches(Context context, File currentBackup) {

        final Context c = context;
        String backupFileChecksum = Utils.getStringPref("backup_file_checksum");

        Boolean result = false;

        if (backupFileChecksum == null){
            return result;
        }

        FileInputStream backupStream = null;
        try {
            if (!currentBackup.exists()) {
                return result;
            }else{
                backupStream = new FileInputStream(currentBackup);
            }
        }catch (Exception e){
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if(backupFileChecksum.equals(computeMd5(backupStream))){
            return true;
        }else{
            return false;
        }
    }

    /**
    * compute md5 checksum for a file
     * @param input: a FileInputStream variable
     * @return
     */
    static String computeMd5(InputStream input) {
        char[] hexDigits = "0123456789abcdef".toCharArray();
        try {
            byte[] buffer = new byte[4096];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int read;
            while ((read = input.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            byte[] md5sum = md5.digest();
            StringBuilder str = new StringBuilder(32);
            for (byte bytee : md5sum) {
                str.append(hexDigits[(bytee >> 4) & 0x0f]);
                str.append(hexDigits[bytee & 0x0f]);
            }
            return str.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Go back to the parent activity
     * @param s
     * @param context
     */
    private void returnToParent(String s, Context context) {
            try {
                Activity a;
                if (context instanceof Activity) {
                    a = (Activity) context;
                } else {
                    a = null;
                }

                Intent i = new Intent();
                i.putExtra("result", s);
                if (a != null) {
                    a.setResult(Activity.RESULT_OK, i);
                }
                finish();
            } catch (Exception e) {
            }

    }


    /**
     * Set database process information like database backup/restore date
     * @param operation_type: 1 for backup, 2 for restore
     */
    private void setDBProcessInfo(int operation_type, String directory) {
        String dbDate = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        switch (operation_type) {
            case 1:
                Utils.setStringPref("last_backup_date", dbDate);
                Utils.setStringPref("backup_directory", directory);
                break;
            case 2:
                Utils.setStringPref("last_restore_date", dbDate);
                break;
            default:
                break;
        }
    }

    /**
     * Save backup file to /sdcard
     * Activate backupState switch once the file has been written.
     * @param context
     * @throws IOException
     */
    public void autoBackup(Context context) throws IOException {

        final Context c = context;
        FileInputStream src = null;
        OutputStream dest = null;

        String backupDir = setBackupDir();

        String dbLocation = getDBLocation();

        // Fail if sdcard is not writable, so a manual backup does not report success
        if (!isExternalStorageWritable()){
            throw new IOException("external storage is not writable");
        }

        File dbFile = new File(dbLocation);
        if (dbFile.exists()) {
            // set source file
            try {
                src = new FileInputStream(dbFile);
            }catch (FileNotFoundException fe){
                returnToParent(appContext.getString(R.string.file_not_found), c);
                fe.printStackTrace();
                throw fe;

            }

            // set destination directory
            File destDir = new File(backupDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File backupFile = new File(destDir + File.separator + "mysecrets_encrypted_bak.db");

            //Open the backup file as the output stream
            dest = new FileOutputStream(backupFile);

            //transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            try {
                while ((length = src.read(buffer)) > 0) {
                    dest.write(buffer, 0, length);
                }
                setDBProcessInfo(1, destDir.getPath());

            }catch (Exception e){
                returnToParent(appContext.getString(R.string.message_backup_fail), c);
                // A broken copy gets no checksum, no backupState and no success message.
                throw e;
            } finally {
                //Close the streams
                dest.flush();
                dest.close();
                src.close();
            }

            // Store backup file's checksum in shared preference
            Utils.setStringPref("backup_file_checksum", computeMd5(new FileInputStream(backupFile)));

            // Set backupState pref to true
            Utils.setBooleanPref("backupState", true);

            backupSharedPref(backupDir);

            String r;
            r = appContext.getResources().getString(R.string.msg_db_backup_success);
            returnToParent(r, c);
        }
    }

    /**
     * Create a JSON file to store shared prefs to be backed up
     * @param destinationDir
     * @throws IOException
     */
    public void backupSharedPref(String destinationDir) throws IOException {
        String backupFileChecksum = Utils.getStringPref("backup_file_checksum").trim();
        String backupDirectory = Utils.getStringPref("backup_directory").trim();
        String lastBackupDate = Utils.getStringPref("last_backup_date").trim();
        JSONObject jsonParam = new JSONObject();

        // set json properties
        try {
            jsonParam.put("backup_file_checksum", backupFileChecksum);
            jsonParam.put("backup_directory", backupDirectory);
            jsonParam.put("last_backup_date", lastBackupDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray databaseArray = new JSONArray();
        databaseArray.put(jsonParam);

        JSONObject jsonData = new JSONObject();

        // write data to json file
        try {
            jsonData.put("database", databaseArray);

            FileWriter fileWriter = new FileWriter(destinationDir + "/settings.json");
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(jsonData.toString());

            bufferedWriter.close();
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Return the current database's full path
     * @return
     */
    public String getDBLocation() {
        return dbPath;
    }

    /**
     * Checks if external storage is available for read and write
     */
    public boolean isExternalStorageWritable() {
        String state = "";
        if (isSDMounted()) {
            state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a boolean indicating whether /sdcard is mounted or not
     * @return
     */
    public boolean isSDMounted() {
        return Boolean.valueOf(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED));
    }

    /**
     * Reads and return data from a JSON file
     * @param location
     * @return file content as a string, or null if the file does not exist
     */
    public String readJSON(String location){
        String line, content = null;
        StringBuilder stringBuilder;

        File file = new File(location);
        if (!file.exists()){
            return content;
        }else{
            stringBuilder = new StringBuilder();
        }

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            bufferedReader.close();

        } catch (IOException e) {
            e.getStackTrace();
        }

        content = stringBuilder.toString();

        return content;

    }


    /**
     * Restores Shared Preferences (used to check backup profile when restoring)
     * @param settingsFilePath
     */
    public void restoreSharedPref(String settingsFilePath){

        File settingFile =  new File(settingsFilePath);

        if (!settingFile.exists()){
                return ;
            }

        try {
            String str = readJSON(settingsFilePath);

            if(str != null && ! str.matches("")) {
                JSONObject data = new JSONObject(str);

                JSONArray m_jArry = data.getJSONArray("database");

                String lastBackupDate = null;
                String backupDirectory = null;
                String backupFileChecksum = null;

                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    System.out.println(jo_inside.toString());

                    Iterator<String> sIterator = jo_inside.keys();
                    while (sIterator.hasNext()){
                        String key = sIterator.next();
                        switch (key){
                            case "backup_directory":
                                backupDirectory = jo_inside.get(key).toString();
                                break;
                            case "last_backup_date":
                                lastBackupDate = jo_inside.get(key).toString();
                                break;
                            case "backup_file_checksum":
                                backupFileChecksum = jo_inside.get(key).toString();
                                break;
                        }
                    }
                }

                Utils.setStringPref("backup_directory", backupDirectory);
                Utils.setStringPref("last_backup_date", lastBackupDate);
                Utils.setStringPref("backup_file_checksum", backupFileChecksum);
            }

        }catch (JSONException e){
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * Restore backup file from a MP or MK protected file
     * @param fileName
     * @param password
     * @param context
     * @throws FileNotFoundException
     * @throws InterruptedException
     */
    public void restoreUsingMasterkey(final String fileName, String password, Activity context) throws FileNotFoundException, InterruptedException {
        // restore db file using MK

        // restore parameters stored in shared pref for checksum verification
        Thread restoreSettingsFileThread = new Thread(new Runnable() {
            @Override
            public void run() {

                   String settingsFile = new File(fileName).getParent() + "/settings.json";

                   restoreSharedPref(settingsFile);
            }
        });

        restoreSettingsFileThread.start();
        restoreSettingsFileThread.join();

        // restore database file
        File backupFile = new File(fileName);

        if (!backupFile.exists()) {
            returnToParent(appContext.getString(R.string.file_not_found), context);
        } else {
            if (checksumMatches(this, backupFile)) {
                FileChannel src = new FileInputStream(backupFile).getChannel();
                if (getDBLocation() != null && !getDBLocation().isEmpty()) {
                    FileChannel dst = new FileOutputStream(getDBLocation()).getChannel();
                    try {
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                        // invoke attachDatabase function in application
                        MyApp myApp = (MyApp) appContext;
                        myApp.attachDatabase(getDBLocation(), password);

                    } catch (Exception e) {

                        returnToParent(appContext.getString(R.string.error_db_restore), context);
                        e.printStackTrace();
                    }
                }
            } else {
                returnToParent(appContext.getString(R.string.err_checksum), context);
            }
        }
    }

    /**
     * Set backup directory
     * @return
     */
    public String setBackupDir(){
        File sdcardDir = null;
            if (isSDMounted()) {

                sdcardDir = null;
                String backupDir = null;
                //Find the directory for the SD Card using the API
                //*Don't* hardcode "/sdcard"
                try {

                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                        backupDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS) + "/BSPassword/Backup";
                    }
                    else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        backupDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Backup/BSPassword";

                    }


                    sdcardDir = new File(backupDir);

                } catch (Exception e) {
                    Toast.makeText(appContext, "directory error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }else{
                sdcardDir = null;
            }

            if (sdcardDir != null && !sdcardDir.exists()){
                try{
                    sdcardDir.mkdirs();
                    Toast.makeText(appContext, "directory created.", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    Toast.makeText(appContext, "cannot create the directory!", Toast.LENGTH_SHORT).show();
                }
            }

        return String.valueOf(sdcardDir);
    }
}
