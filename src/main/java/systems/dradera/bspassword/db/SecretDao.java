/*
 * Maps Secret objects to and from the SECRET table through greenDAO, with the same ordinal scheme
 * as CategoryDao: property n is bind index n+1 and cursor column offset+n. createTable also adds a
 * unique index on SEC_TITLE, so inserting a second secret with a title already stored fails;
 * NewPasswordActivity reports that case to the user. Unlike CategoryDao it keeps the DaoSession
 * and hands it to every entity it attaches, which lets Secret.getCategory load the linked
 * category.
 */
package systems.dradera.bspassword.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SECRET".
 */
public class SecretDao extends AbstractDao<Secret, Long> {

    public static final String TABLENAME = "SECRET";

    /**
     * Properties of entity Secret.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sec_title = new Property(1, String.class, "sec_title", false, "SEC_TITLE");
        public final static Property Sec_tag = new Property(2, String.class, "sec_tag", false, "SEC_TAG");
        public final static Property Sec_data = new Property(3, String.class, "sec_data", false, "SEC_DATA");
        /**
         * A Long property, bound with bindLong and read with getLong like the id.
         */
        public final static Property Sec_catid = new Property(4, Long.class, "sec_catid", false, "SEC_CATID");
    }

    /**
     * Null when built with the config-only constructor; secrets attached then cannot resolve their
     * category.
     */
    private DaoSession daoSession;

    public SecretDao(DaoConfig config) {
        super(config);
    }

    public SecretDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is added to the index statement, so ifNotExists guards both CREATE TABLE
        // and CREATE UNIQUE INDEX.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SEC_CATID is a plain INTEGER with no REFERENCES clause; the unique index created next
        // rejects a duplicate SEC_TITLE, while NULL titles are not compared with each other in
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"SECRET\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEC_TITLE\" TEXT," + // 1: sec_title
                "\"SEC_TAG\" TEXT," + // 2: sec_tag
                "\"SEC_DATA\" TEXT," + // 3: sec_data
                "\"SEC_CATID\" INTEGER);"); // 4: sec_catid
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SECRET_SEC_TITLE ON \"SECRET\"" +
                " (\"SEC_TITLE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored; dropping the table also removes its
        // index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECRET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Secret entity) {
        // Cleared first because the statement is reused, so a null field binds as NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite assign the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
        String sec_title = entity.getSec_title();
        if (sec_title != null) {
            stmt.bindString(2, sec_title);
        }
        String sec_tag = entity.getSec_tag();
        if (sec_tag != null) {
            stmt.bindString(3, sec_tag);
        }
        String sec_data = entity.getSec_data();
        if (sec_data != null) {
            stmt.bindString(4, sec_data);
        }
        Long sec_catid = entity.getSec_catid();
        if (sec_catid != null) {
            // Left unbound when null, so a secret without a category stores NULL.
            stmt.bindLong(5, sec_catid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Secret entity) {
        // Wraps the platform statement and reuses the bindings above so both statement types bind
        // identically.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Secret entity) {
        // Setting the session here is what lets getCategory load through this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Secret readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so NULL comes back as null, not 0 or an empty string.
        Secret entity = new Secret( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sec_title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sec_tag
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sec_data
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // sec_catid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Secret entity, int offset) {
        // Overwrites every field of an instance already in memory instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSec_title(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSec_tag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSec_data(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSec_catid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Secret entity, long rowId) {
        // Copies the generated row id onto the entity so it has a key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Secret entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Secret entity) {
        // Dereferences the entity, so it must not be passed null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update calls to write changed secrets back to this table.
        return true;
    }
}
