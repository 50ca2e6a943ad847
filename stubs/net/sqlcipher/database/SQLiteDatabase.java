/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library only loads on a phone.
 * It keeps the members greenDAO calls and hands each on to a JDBC connection of
 * io.github.willena:sqlite-jdbc, which reads and writes real SQLCipher 4 files: the file on disk is
 * encrypted, PRAGMA key / rekey and ATTACH ... KEY work, and a wrong key fails on opening.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import org.sqlite.mc.SQLiteMCSqlCipherConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final Connection connection;
    private int transactionDepth;
    private boolean transactionFailed;
    /** Each level must set this before its endTransaction, or the whole transaction rolls back. */
    private boolean levelSuccessful;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * This body is empty, so no native library is loaded, whereas SQLCipher for Android loads its
     * native code here.
     */
    public static void loadLibs(Context context) {
    }

    /** Opens or creates the file; the key is checked at once, as SQLCipher does. */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password) {
        try {
            return new SQLiteDatabase(SQLiteMCSqlCipherConfig.getV4Defaults().withKey(password).build()
                    .createConnection("jdbc:sqlite:file:" + file.getAbsolutePath()));
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    static RuntimeException translate(SQLException e) {
        int code = e instanceof org.sqlite.SQLiteException
                ? ((org.sqlite.SQLiteException) e).getResultCode().code : e.getErrorCode();
        String message = e.getMessage() + " (code " + code + ")";
        return (code & 0xff) == 19 ? new SQLiteConstraintException(message) : new SQLiteException(message);
    }

    PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    /**
     * Reads every row into a MatrixCursor before returning, whereas SQLCipher returns a cursor
     * that fills a window of rows as it is moved.
     */
    public synchronized net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        try (PreparedStatement statement = prepare(sql, selectionArgs)) {
            if (!statement.execute()) {
                return new ResultCursor(new String[0]);
            }
            ResultSet rows = statement.getResultSet();
            ResultSetMetaData meta = rows.getMetaData();
            String[] columns = new String[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = meta.getColumnLabel(i + 1);
            }
            ResultCursor cursor = new ResultCursor(columns);
            while (rows.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = rows.getObject(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql) {
        execSQL(sql, null);
    }

    public synchronized void execSQL(String sql, Object[] bindArgs) {
        try (PreparedStatement statement = prepare(sql, bindArgs)) {
            statement.execute();
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    /**
     * The SQL is not checked until the statement runs, whereas SQLCipher compiles it here and
     * throws on a syntax error at once.
     */
    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(this, sql);
    }

    public synchronized void beginTransaction() {
        try {
            if (transactionDepth++ == 0) {
                transactionFailed = false;
                connection.setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    public synchronized void setTransactionSuccessful() {
        levelSuccessful = true;
    }

    public synchronized void endTransaction() {
        if (!levelSuccessful) {
            transactionFailed = true;
        }
        levelSuccessful = false;
        try {
            if (--transactionDepth == 0) {
                if (transactionFailed) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    public synchronized boolean inTransaction() {
        return transactionDepth > 0;
    }

    /**
     * This is true while any thread holds an open transaction, whereas SQLCipher answers only for
     * the thread that holds the lock.
     */
    public synchronized boolean isDbLockedByCurrentThread() {
        return transactionDepth > 0;
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    int getVersion() {
        try (net.sqlcipher.Cursor cursor = rawQuery("PRAGMA user_version", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    private static class ResultCursor extends MatrixCursor implements net.sqlcipher.Cursor {
        ResultCursor(String[] columns) {
            super(columns);
        }
    }
}
