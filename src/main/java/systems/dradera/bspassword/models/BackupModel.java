/*
 * Copies the database file at a configured path into a backup directory, then records when and
 * where the copy went in a settings.json file in the app's private files directory. A caller
 * builds the model with the context and paths, may change paths through the setters, and calls
 * backupDatabase. That method copies the bytes, takes the current time through getDate, and passes
 * the date text and the copy's absolute path to setBackupInfo, which writes the JSON through
 * writeToFile. Paths are read when backupDatabase runs, so a setter change affects the next
 * backup.
 */
package systems.dradera.bspassword.models;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupModel {
    /**
     * Used to find the app's files directory and to open settings.json for writing.
     */
    Context context;
    String backupDirectory;
    /**
     * Read in this class only by getmRestoreDirectory.
     */
    String restoreDirectory;
    /**
     * Source file copied by backupDatabase; nothing is copied if no file exists at this path.
     */
    String databaseFullPath;
    /**
     * Name of the copy inside backupDirectory; an existing file of that name is overwritten.
     */
    String backupFileName;

    public BackupModel(Context context, String backupDirectory, String restoreDirectory, String databaseFullPath, String backupFileName) {
        this.context = context;
        this.backupDirectory = backupDirectory;
        this.restoreDirectory = restoreDirectory;
        this.databaseFullPath = databaseFullPath;
        this.backupFileName = backupFileName;
    }

    private final String TAG_BACKUP = "Backup_Database";
    private final String TAG_RESTORE = "Restore_Database";

    // converts seconds since the epoch to a Date, rounded to minutes via the format below
    private Date getDate(long date) {
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // Formatting drops seconds and milliseconds. An instant at 10:15:42.300 PM becomes the
        // text for 10:15 PM and parses back to 10:15:00.000 PM on the same day, in the device's
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        simpleDateFormat.setTimeZone(timezone);
        // The argument is in seconds, so it is scaled by 1000 to the milliseconds that Date
        // expects.
        String dateString = simpleDateFormat.format(new Date(date * 1000L));
        // If parsing fails, this current time with full precision is returned instead.
        Date date_1 = new Date();
        try {
            date_1 = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date_1;
    }

    //writing to file
    private void writeToFile(String fileName, String data, Context context) {
        // MODE_PRIVATE replaces any existing content instead of appending. Try-with-resources
        // closes the stream even when write throws, and failures are only printed, so callers see
        // no error.
        try (OutputStream outputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

            // getBytes encodes with the platform default charset.
            outputStream.write(data.getBytes());
            System.out.println("successfully saved data");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //backup the database to a file
    public void backupDatabase() throws IOException {
        final String inFileName = databaseFullPath;

        File dbFile = new File(inFileName);

        // When no database file exists, the method returns without copying or updating settings.
        if (dbFile.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(dbFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // A null or empty directory skips the copy; matches with an empty pattern is true only
            // for an empty string.
            if(backupDirectory != null && !backupDirectory.matches("")){
                // create the backup directory if needed
                File newDirectory = new File(backupDirectory);
                if(!newDirectory.exists()){
                    // mkdir creates only the last path level. If the parent does not exist,
                    // opening the output stream below throws, and that IOException leaves this
                    // method.
                    newDirectory.mkdir();
                }

                String backupFullPath = newDirectory + "/" + backupFileName;
                File backupFile = new File(backupFullPath);

                // Creates the backup file or truncates an existing one before the copy.
                OutputStream output = new FileOutputStream(backupFile);

                // Transfer bytes from the inputfile to the output
                byte[] buffer = new byte[1024];
                int length;
                try {
                    // read returns -1 at end of file, which ends the loop. Each pass writes only
                    // the bytes just read, so a final partial buffer of 300 bytes writes 300
                    // bytes, not 1024.
                    while ((length = fis.read(buffer)) > 0){
                        output.write(buffer, 0, length);
                    }
                } finally {
                    // Close the streams
                    output.flush();
                    // Runs whether or not the copy loop threw, so both files are released before
                    // any error propagates.
                    output.close();
                    fis.close();
                }

                //set last backup
                Date date = getDate(System.currentTimeMillis() / 1000L);

                // The date is stored as Date.toString text, not in the dd/MM/yyyy pattern used for
                // rounding. The path is absolute, so it does not depend on the working directory
                // of whoever reads it.
                setBackupInfo(date.toString(), backupFile.getAbsolutePath());

            }else{
                System.out.println("backup directory not set!");
                // Closes the input opened above, since no copy takes place.
                fis.close();
            }
        }
    }

    // restoring the database is not implemented
    public void restoreDatabase(){
    }

    public String getmBackupDirectory() {
        return backupDirectory;
    }

    public String getmDatabaseFullPath() {
        return databaseFullPath;
    }

    public String getmRestoreDirectory() {
        return restoreDirectory;
    }

    public void setmBackupDirectory(String mBackupDirectory) {
        this.backupDirectory = mBackupDirectory;
    }

    public void setmDatabaseFullPath(String mDatabaseFullPath) {
        this.databaseFullPath = mDatabaseFullPath;
    }

    public void setmRestoreDirectory(String mRestoreDirectory) {
        this.restoreDirectory = mRestoreDirectory;
    }

    //update settings file with last backup date
    public JSONObject setBackupInfo(String date, String path){
        // Builds {"settings":[{"backup_date":date,"backup_path":path}]}, one object in a
        // one-element array, so each call produces a single entry.
        JSONObject settings = new JSONObject();

        try {
            settings.put("backup_date", date);
            settings.put("backup_path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //json array
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(settings);

        JSONObject settingsObject = new JSONObject();
        try {
            settingsObject.put("settings", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //checking if the file exists and writing to file
        String FILE_NAME = "settings.json";

        // The file is in the app's private files directory, where openFileOutput also writes, so
        // writeToFile can be given just the file name.
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if(!file.exists()){
                try {
                    file.createNewFile();
                    System.out.println("file created : " + file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }finally {
            // Placed in finally so the write still runs if creating the file throws an unchecked
            // exception. Each call overwrites the previous settings, so only the latest backup is
            // recorded.
            writeToFile(file.getName(), settingsObject.toString(), context);
        }

        // Returned so callers can use the written settings without reading the file back.
        return settingsObject;
    }
}
