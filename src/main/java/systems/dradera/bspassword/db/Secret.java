/*
 * Entity for one row of SECRET, filled by SecretDao or built by callers such as
 * NewPasswordActivity. Besides the five column fields it holds a Category loaded by sec_catid
 * through the attached DaoSession. getCategory reloads whenever sec_catid differs from the key it
 * last resolved, and setCategory keeps category, sec_catid and that key in step.
 */
package systems.dradera.bspassword.db;

import org.greenrobot.greendao.DaoException;

/**
 * One stored record: its title (unique), tag, Base64 JSON data and the id of its category.
 */
public class Secret {

    private Long id;
    private String sec_title;
    private String sec_tag;
    /**
     * Stored as given; this class neither encodes nor decodes it.
     */
    private String sec_data;
    /**
     * Row id of the category; nullable, and the table does not enforce it as a foreign key.
     */
    private Long sec_catid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Category category;
    /**
     * The sec_catid the cached category was loaded for; null means nothing has been resolved yet.
     */
    private transient Long category__resolvedKey;

    public Secret() {
    }

    public Secret(Long id, String sec_title, String sec_tag, String sec_data, Long sec_catid) {
        this.id = id;
        this.sec_title = sec_title;
        this.sec_tag = sec_tag;
        this.sec_data = sec_data;
        this.sec_catid = sec_catid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSec_title() {
        return sec_title;
    }

    public void setSec_title(String sec_title) {
        this.sec_title = sec_title;
    }

    public String getSec_tag() {
        return sec_tag;
    }

    public void setSec_tag(String sec_tag) {
        this.sec_tag = sec_tag;
    }

    public String getSec_data() {
        return sec_data;
    }

    public void setSec_data(String sec_data) {
        this.sec_data = sec_data;
    }

    public Long getSec_catid() {
        return sec_catid;
    }

    public void setSec_catid(Long sec_catid) {
        this.sec_catid = sec_catid;
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        Long __key = this.sec_catid;
        // If an entity resolved key 2 and then setSec_catid(3) is called, the keys differ, so the
        // next call loads category 3.
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // An entity that no DAO has attached has no session, so resolving throws.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // A key with no matching row gives a null category, which is cached like any other
            // result.
            Category categoryNew = daoSession.getCategoryDao().load(__key);
            // Both fields are assigned under the same lock that setCategory uses.
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(Category category) {
        synchronized (this) {
            this.category = category;
            // Passing null clears the link and sets sec_catid to null as well.
            sec_catid = category == null ? null : category.getId();
            category__resolvedKey = sec_catid;
        }
    }
}
