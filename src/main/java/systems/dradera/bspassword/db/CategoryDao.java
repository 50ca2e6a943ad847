/*
 * Maps Category objects to and from the CATEGORY table through greenDAO. Properties fixes each
 * field's ordinal and column name; createTable, bindValues and readEntity all follow that order,
 * so property n is bind index n+1 and cursor column offset+n. On insert the entity is bound, and
 * the row id SQLite returns is written back through updateKeyAfterInsert, which is how a new
 * Category gets its id.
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
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) and uses Android's customary "_id" column;
         * the other four columns are their field names in upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cat_category = new Property(1, String.class, "cat_category", false, "CAT_CATEGORY");
        public final static Property Cat_code = new Property(2, String.class, "cat_code", false, "CAT_CODE");
        public final static Property Cat_fields = new Property(3, String.class, "cat_fields", false, "CAT_FIELDS");
        public final static Property Cat_icon = new Property(4, String.class, "cat_icon", false, "CAT_ICON");
    }

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so it can run on a
        // database that already has the table.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CAT_CATEGORY\" TEXT," + // 1: cat_category
                "\"CAT_CODE\" TEXT," + // 2: cat_code
                "\"CAT_FIELDS\" TEXT," + // 3: cat_fields
                "\"CAT_ICON\" TEXT);"); // 4: cat_icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored instead of raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Bindings are cleared first because the statement is reused; a null field is then left
        // unbound, which SQLite stores as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // When the id is null it stays unbound and SQLite assigns the next AUTOINCREMENT
            // value.
            stmt.bindLong(1, id);
        }
        String cat_category = entity.getCat_category();
        if (cat_category != null) {
            stmt.bindString(2, cat_category);
        }
        String cat_code = entity.getCat_code();
        if (cat_code != null) {
            stmt.bindString(3, cat_code);
        }
        String cat_fields = entity.getCat_fields();
        if (cat_fields != null) {
            stmt.bindString(4, cat_fields);
        }
        String cat_icon = entity.getCat_icon();
        if (cat_icon != null) {
            stmt.bindString(5, cat_icon);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Wraps the platform statement and reuses the bindings above so both statement types bind
        // identically.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so a query that puts them
        // after other columns can still read them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that NULL comes back as null, not as 0 or an empty
        // string.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cat_category
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cat_code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cat_fields
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // cat_icon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Overwrites every field of an instance already in memory instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCat_category(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCat_code(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCat_fields(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCat_icon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Copies the generated row id onto the entity; without this a freshly inserted Category
        // would still have a null id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // Unlike getKey this dereferences the entity, so it must not be passed null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update calls to write changed entities back to this table.
        return true;
    }
}
