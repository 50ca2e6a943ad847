/*
 * Entity read and written by CategoryDao; its five fields map one-to-one onto the CATEGORY columns
 * in constructor order, and cat_fields keeps the field-definition JSON as plain text.
 */
package systems.dradera.bspassword.db;

/**
 * A kind of secret: its name, its code, the JSON list of its field definitions and its icon.
 */
public class Category {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String cat_category;
    private String cat_code;
    private String cat_fields;
    private String cat_icon;

    public Category() {
    }

    /**
     * Argument order matches column order, which CategoryDao.readEntity relies on when building an
     * entity from a cursor.
     */
    public Category(Long id, String cat_category, String cat_code, String cat_fields, String cat_icon) {
        this.id = id;
        this.cat_category = cat_category;
        this.cat_code = cat_code;
        this.cat_fields = cat_fields;
        this.cat_icon = cat_icon;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCat_category() {
        return cat_category;
    }

    public void setCat_category(String cat_category) {
        this.cat_category = cat_category;
    }

    public String getCat_code() {
        return cat_code;
    }

    public void setCat_code(String cat_code) {
        this.cat_code = cat_code;
    }

    public String getCat_fields() {
        return cat_fields;
    }

    public void setCat_fields(String cat_fields) {
        this.cat_fields = cat_fields;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }
}
