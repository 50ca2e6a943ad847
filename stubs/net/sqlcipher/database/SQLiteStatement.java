/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): a compiled statement, run on the JDBC
 * connection of its SQLiteDatabase with the values bound so far.
 */
package net.sqlcipher.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLiteStatement {

    private final SQLiteDatabase database;
    private final String sql;
    private final List<Object> bindings = new ArrayList<>();

    SQLiteStatement(SQLiteDatabase database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    private void bind(int index, Object value) {
        while (bindings.size() < index) {
            bindings.add(null);
        }
        bindings.set(index - 1, value);
    }

    public void bindNull(int index) {
        bind(index, null);
    }

    public void bindLong(int index, long value) {
        bind(index, value);
    }

    public void bindDouble(int index, double value) {
        bind(index, value);
    }

    public void bindString(int index, String value) {
        bind(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        bind(index, value);
    }

    public void clearBindings() {
        bindings.clear();
    }

    public void execute() {
        database.execSQL(sql, bindings.toArray());
    }

    public long executeInsert() {
        synchronized (database) {
            database.execSQL(sql, bindings.toArray());
            return simpleQueryForLong("SELECT last_insert_rowid()", null);
        }
    }

    public long simpleQueryForLong() {
        return simpleQueryForLong(sql, bindings.toArray());
    }

    private long simpleQueryForLong(String query, Object[] args) {
        synchronized (database) {
            try (PreparedStatement statement = database.prepare(query, args);
                 ResultSet rows = statement.executeQuery()) {
                // The result of next is not checked, whereas the library throws
                // SQLiteDoneException when the query returns no row.
                rows.next();
                return rows.getLong(1);
            } catch (SQLException e) {
                throw SQLiteDatabase.translate(e);
            }
        }
    }

    /**
     * Nothing is released here, since each run prepares and closes its own JDBC statement.
     */
    public void close() {
    }
}
