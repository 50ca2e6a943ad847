/*
 * Holds, as the application singleton, a shared Volley request queue and the SQLCipher-backed
 * greenDAO session for the secrets database. getDaoSession opens that session lazily through
 * changeDBKey, which reads the stored master password, derives the database key by encrypting the
 * password with itself, and rekeys a file still keyed with the raw password. Import, attach and
 * export all work on the connection that initDatabase opened, so they need it open first. logout
 * clears the stored interaction time and token and restarts the login screen, and onTerminate
 * closes the database before calling it.
 */
package systems.dradera.bspassword;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.greenrobot.greendao.database.Database;

import systems.dradera.bspassword.db.DaoMaster;
import systems.dradera.bspassword.db.DaoSession;

public class MyApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApp mInstance;
    public static Context appContext;
    public static final String LAST_INTERACTION_TIME = "last_interaction_time";
    public static final boolean ENCRYPTED = true;
    /**
     * Built on the first call to getRequestQueue and reused after that.
     */
    private RequestQueue requestQueue;

    private DaoSession daoSession;
    private DaoSession daoSession_plain;

    DaoMaster.DevOpenHelper dbHelper;
    Database database;

    /**
     * Kept apart from dbHelper and database, so checking another file's password leaves the main
     * connection open.
     */
    DaoMaster.DevOpenHelper checkHelper;
    Database checkDatabase;

    /**
     * Overwritten by importDatabase and exportDatabase with the key each one sets on the main
     * connection.
     */
    String dbPassword = null;

    public static synchronized MyApp getInstance(){
        return mInstance;
    }

    public RequestQueue getRequestQueue(){
        if(null == requestQueue){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The tag groups requests, so cancelAllRequests with the same tag drops them all together.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag){
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelAllRequests(String tag){
        getRequestQueue().cancelAll(tag);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // database stays null when no session was ever opened.
        if (database != null)
            database.close();
        logout();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        appContext = this.getApplicationContext();
        ImageConstants.IMAGE_PATH = getDir("Images", MODE_PRIVATE).getPath();
        // Each process start begins with no recorded interaction time.
        Utils.setStringValue(LAST_INTERACTION_TIME, null);
    }

    public void initDatabase(String dbPassword){
        // A null or empty key returns at once and leaves any earlier session in place.
        if(dbPassword == null || dbPassword.isEmpty())
            return;

        try {
            dbHelper = new DaoMaster.DevOpenHelper(this, ENCRYPTED ? "mysecrets_encrypted.db" : "mysecrets.db");
            database = dbHelper.getEncryptedWritableDb(dbPassword);
            daoSession = new DaoMaster(database).newSession();
        }
        catch (Exception ex){
            ex.getStackTrace();
        }
    }

    /**
     * Opens dbFullPath with dbPass and reads the schema; only a read that succeeds under that key
     * returns true. An exception while opening comes before the try and reaches the caller.
     */
    public Boolean checkDBPassword(String dbFullPath, String dbPass) {
        Boolean isValid = false;
        checkHelper = new DaoMaster.DevOpenHelper(this, dbFullPath);
        checkDatabase = checkHelper.getEncryptedWritableDb(dbPass);

        try{
            // Doubling quotes keeps the key one SQL literal; a key such as a'b is sent as 'a''b'.
            checkDatabase.rawQuery(new StringBuilder("PRAGMA key = '").append(dbPass.replace("'", "''")).append("';").toString(), null).close();
            // Reading sqlite_master makes the key be tested against real pages, which throws under
            // a wrong key.
            checkDatabase.rawQuery("SELECT count(*) FROM sqlite_master;",null).close();
            isValid = true;
        }
        catch (Exception ignored)
        {
            isValid = false;
        }
        // The check connection is closed whether the key worked or not.
        checkDatabase.close();
        return isValid;
    }

    /**
     * If nothing is stored, this returns with daoSession still null. The file opens with the
     * derived pass; a file still keyed with the stored value, as earlier versions left it, does
     * not, so it is opened with that value and rekeyed to the derived pass.
     */
    public void changeDBKey() throws PackageManager.NameNotFoundException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String masterPassword = SecurityUtils.decryptQuietly(this, Utils.getStringPref("caspian"));
        if (masterPassword == null || masterPassword.isEmpty())
            return;

        // The database key is the master password encrypted with itself as its own key.
        String pass = SecUtils.encrypt(masterPassword, masterPassword);

        if(ENCRYPTED) {
            // Tries the derived key first; only when that leaves daoSession null is the file
            // reopened with the raw password and rekeyed to the derived one.
            initDatabase(pass);
            if (daoSession == null) {
                initDatabase(masterPassword);
                changeKey(masterPassword, pass);
            }
        }
    }

    /**
     * Sets currentKey on the main connection, then rekeys it to newKey; returns false when either
     * statement throws, with the exception swallowed.
     */
    public boolean changeKey(String currentKey, String newKey) {
        try {
            database.execSQL("PRAGMA key = '" + currentKey.replace("'", "''") + "';");
            database.execSQL("PRAGMA rekey = '" + newKey.replace("'", "''") + "';");
            return true;
        }
        catch (Exception e){
            e.getStackTrace();
            return false;
        }
    }

    public void attachDatabase(String databaseName, String dbBackupKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String masterPassword = SecurityUtils.decryptQuietly(this, Utils.getStringPref("caspian"));
        String pass = SecUtils.encrypt(masterPassword, masterPassword);

        database.execSQL(new StringBuilder("PRAGMA key = '").append(dbBackupKey.replace("'", "''")).append("';").toString());
        // Both the file path and the key go in as bound arguments, so neither needs quoting.
        database.execSQL(new StringBuilder("ATTACH DATABASE ? AS encrypted KEY ?;").toString(), new String[]{databaseName,dbBackupKey});

        // Detaching at once copies no data between the two files.
        database.execSQL(new StringBuilder("DETACH DATABASE encrypted;").toString());

        try {
            Boolean b = Utils.getBooleanPref("backupState");
            // Only when backupState is false is the main connection rekeyed from the backup key to
            // the derived key.
            if(!b) {
                changeKey(dbBackupKey, pass);
            }
        }
        catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Does nothing when the file at restoreFullPath is missing.
     */
    public void importDatabase(String restoreFullPath, String dbBackupKey) throws UnsupportedEncodingException {
        File dbBackupFile = new File(restoreFullPath);
        if(!dbBackupFile.exists())
            return;

        // Unlike exportDatabase, the key for the main connection comes from a fixed encoded value,
        // not from the stored master password.
        dbPassword = SecurityUtils.decryptBase64("Z3ycUUQ4AOM3NR7iMOiBD296J91=");

        try {
            // The open SQLCipher connection: opening the encrypted file through the platform's
            // SQLite takes it for a corrupt file and deletes it.
            net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) database.getRawDatabase();

            // With the connection closed, nothing is imported and no error is raised.
            if(db.isOpen()){
                database.execSQL(new StringBuilder("PRAGMA key = '").append(dbPassword).append("';").toString());
                database.execSQL(new StringBuilder("ATTACH DATABASE ? AS encrypted KEY ?;").toString(),
                        new Object[]{restoreFullPath,dbBackupKey});

                // sqlcipher_export takes schema names, and runs only when its query is stepped.
                android.database.Cursor export = database.rawQuery(new StringBuilder("SELECT sqlcipher_export('main','encrypted');").toString(),null);
                export.moveToFirst();
                export.close();

                database.execSQL(new StringBuilder("DETACH DATABASE encrypted;").toString());
            }

        }
        catch (Exception e){
            e.getStackTrace();
        }
    }

    public String getDBFullPath() {

        // Null until initDatabase has created the helper.
        if(dbHelper == null)
            return null;
        return String.valueOf(appContext.getDatabasePath(dbHelper.getDatabaseName()));
    }

    /**
     * Returns the backup file's full path, not a directory: for
     * .../databases/mysecrets_encrypted.db it gives .../databases/mysecrets_encrypted_bak.db.
     * dbHelper must already be set.
     */
    public String getDBDirectory() {
        File dbFile = getDatabasePath(dbHelper.getDatabaseName());
        String dbPathStr = String.valueOf(dbFile);
        String backupDatabaseFullPath = new StringBuilder(dbPathStr.substring(0, dbPathStr.lastIndexOf("/")))
                .append("/").append(ENCRYPTED ? "mysecrets_encrypted_bak.db" : "mysecrets_bak.db").toString();

        return backupDatabaseFullPath;
    }

    /**
     * Writes a decrypted copy to mysecrets.db, then closes the connection and deletes the
     * encrypted file.
     */
    public void exportDatabase(){
        dbPassword = SecurityUtils.decryptQuietly(this, Utils.getStringPref("caspian"));

        try {
            // The open SQLCipher connection, as in importDatabase.
            net.sqlcipher.database.SQLiteDatabase db = (net.sqlcipher.database.SQLiteDatabase) database.getRawDatabase();

            if(db.isOpen()){
                database.execSQL(new StringBuilder("PRAGMA key = '").append(SecUtils.encrypt(dbPassword, dbPassword).replace("'", "''")).append("';").toString());
                // The empty KEY makes the attached file a plain, unencrypted database.
                database.execSQL(new StringBuilder("ATTACH DATABASE ? AS plain KEY '';").toString(), new Object[]{ENCRYPTED ? getDatabasePath("mysecrets.db").getPath() : ""});
                // The export runs only when its query is stepped.
                android.database.Cursor export = database.rawQuery(new StringBuilder("SELECT sqlcipher_export('plain');").toString(),null);
                export.moveToFirst();
                export.close();
                database.execSQL(new StringBuilder("DETACH DATABASE plain;").toString());
                database.close();
                // Only once the plain copy is written, so a failed export keeps the encrypted file.
                deleteDatabase(ENCRYPTED ? "mysecrets_encrypted.db" : "mysecrets.db");
            }

        }
        catch (Exception e){
            e.getStackTrace();
        }
    }

    public void logout() {
        Utils.setStringValue(LAST_INTERACTION_TIME, null);
        Utils.setStringValue("token", null);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public String getDatabaseName(){
        return dbHelper.getDatabaseName();
    }

    /**
     * Can still return null when no master password is stored or neither key opens the file.
     */
    public DaoSession getDaoSession() throws PackageManager.NameNotFoundException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            if(daoSession == null)
                changeDBKey();

            return daoSession;
    }
}
