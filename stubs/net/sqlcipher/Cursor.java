/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library only loads on a phone.
 * The cursor type its SQLiteDatabase.rawQuery returns.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
