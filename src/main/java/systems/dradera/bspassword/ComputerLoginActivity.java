/*
 * Shows a form for one computer-login secret and saves it as a new Secret row. A watcher on each
 * text field copies its text into a matching String field. Those fields, not the views, feed the
 * JSON built on save, the saved instance state and the restored form. The OS field also drives the
 * icon: an OS name becomes a PNG file name, and the category's icon is the fallback. onCreate must
 * read the intent extras before it sets up the views and the database, and the options menu, built
 * later, picks insert or view mode from the same extras.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.CatSimModel;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class ComputerLoginActivity extends BaseActivity {

    /**
     * Read from the intent extra "process". It stays -1 when the extra is absent, and
     * onCreateOptionsMenu then leaves the menu as inflated.
     */
    int processMode;
    long secretId;
    /**
     * Category of the secret, or -1 when the extra is absent; with -1, initDB stops before loading
     * a template and getCategoryByID matches no row.
     */
    long categoryId;

    DaoSession daoSession;
    SecretDao secretDao;
    /**
     * The category's cat_fields text. generateJSON uses it only to decide whether to build the
     * payload. It stays null when no category is loaded.
     */
    String categoryFields;
    /**
     * Mirrors of the edit fields, kept current by the watchers in addListeners and read by
     * generateJSON and onSaveInstanceState; they start empty rather than null.
     */
    String titleText = "", tagText = "", usernameText = "", passwordText = "", domainText = "",
            ipText = "", osText = "", noteText = "", iconText = "";

    /**
     * Set once the options menu is built; both mode setters return at once while it is still null.
     */
    private Menu menu = null;
    RelativeLayout rootLayout;
    ImageView iconView;
    ProgressBar progressBar;

    TextInputEditText titleEdit, tagEdit, usernameEdit, passwordEdit, domainEdit, ipEdit,
            noteEdit, iconEdit;
    AutoCompleteTextView osEdit;
    TextInputLayout titleLayout;

    /**
     * Layouts whose text must not be empty on save; it holds only the title layout, so the title
     * is the one required field.
     */
    List<TextInputLayout> layouts;
    /**
     * Fields switched by the two mode setters. The OS field is an AutoCompleteTextView and is not
     * in this list, so mode changes leave it as it is.
     */
    List<TextInputEditText> editTexts;

    /**
     * Registers one watcher per field. Eight of them only copy the new text into their String
     * field in onTextChanged; the OS watcher also updates the icon in afterTextChanged. setText
     * fires these watchers too, so any code that fills the views also updates the String fields.
     */
    private void addListeners() {
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleText = s.toString();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tagText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                usernameText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });

        domainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                domainText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });

        ipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });

        osEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                osText = s.toString();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Empty text or "none" in any letter case clears the icon name and falls back to
                // the category icon: "None" lowercases to "none" and takes this branch. A failure
                // in setDefaultImage is caught here and the form stays usable.
                if (osText.isEmpty() || osText.toLowerCase().equals("none")) {
                    iconEdit.setText("");
                    iconView.setImageDrawable(null);

                    try {
                        setDefaultImage();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    // The icon file is named after the OS text in lower case, so "Linux" gives
                    // "linux.png", which is put in the icon field and looked up under
                    // ImageConstants.IMAGE_PATH. If that file is missing, loadImage falls back to
                    // setDefaultImage, which clears the icon field again.
                    String imgFilePath = osText.toLowerCase() + ".png";
                    iconEdit.setText(imgFilePath);
                    loadImage(ImageConstants.IMAGE_PATH + "/" + imgFilePath);
                }
            }
        });


        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
        iconEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iconText = s.toString();

            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }

        });
    }

    /**
     * Builds the stored payload from the mirrored String fields, not from the template it is
     * given. The template only gates the work: null or empty returns null, and any other text is
     * parsed by Gson as a CatSimModel array, so text that is not such an array throws before
     * anything is built. The result has the form
     * {"data":[{"title":...,"tag":...,...,"note":...}]}, with a single object holding all nine
     * values.
     */
    private String generateJSON(String json) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonObject;

        String secretJSON = null;

        if (json == null || json.isEmpty()) return secretJSON; // stop; there is no template for this

        CatSimModel[] categories = gson.fromJson(json, CatSimModel[].class);
        List<CatSimModel> listCategories = Arrays.asList(categories);

        jsonObject = new JSONObject();
        JSONArray temp = new JSONArray();

        // The keys written below are the same names that initDB reads back through
        // MyJsonUtils.secretFields when a stored secret is shown.
        JSONObject x = new JSONObject();
        jsonObject.put("title", titleText);
        jsonObject.put("tag", tagText);
        jsonObject.put("username", usernameText);
        jsonObject.put("password", passwordText);
        jsonObject.put("domain", domainText);
        jsonObject.put("ip", ipText);
        jsonObject.put("os", osText);
        jsonObject.put("icon", iconText);
        jsonObject.put("note", noteText);

        temp.put(jsonObject);
        x.put("data", temp);
        secretJSON = x.toString();

        return secretJSON;
    }

    /**
     * Gets the DAOs from the application and, when a category id is present, loads its field
     * template. Only in view mode with a secret id does it read the stored secret and copy its
     * fields into the views, whose watchers then fill the String fields. Any exception is caught,
     * and the form keeps whatever was set before it.
     */
    private void initDB() {
        try {
            daoSession = ((MyApp) this.getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();

            CategoryDao categoryDao = daoSession.getCategoryDao();

            // Returns only after the DAO fields are set, so saving still has a session when no
            // category is given.
            if (categoryId <= -1) return;

            Category category = categoryDao.load(categoryId);

            if (category != null) categoryFields = category.getCat_fields();

            Secret secret;
            // process mode 2 is view mode
            if (processMode == 2 && secretId > -1) {
                secret = secretDao.load(secretId);
                // view mode shows the stored values; each setText fires its watcher
                JSONObject data = MyJsonUtils.secretFields(secret);
                titleEdit.setText(data.optString("title"));
                tagEdit.setText(data.optString("tag"));
                usernameEdit.setText(data.optString("username"));
                passwordEdit.setText(data.optString("password"));
                domainEdit.setText(data.optString("domain"));
                ipEdit.setText(data.optString("ip"));
                // The OS is set before the icon. Its watcher writes a derived file name into the
                // icon field, and the next line then replaces it with the stored icon name.
                osEdit.setText(data.optString("os"));
                iconEdit.setText(data.optString("icon"));
                noteEdit.setText(data.optString("note"));
            } else secret = new Secret();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Each extra falls back to -1 when missing. initViews, initDB and the menu all rely on these
     * values, so onCreate runs this first.
     */
    private void initParcel() {
        Intent intent = getIntent();

        processMode = intent.getIntExtra("process", -1);
        categoryId = intent.getLongExtra("catid", -1);
        secretId = intent.getLongExtra("secid", -1);

    }

    /**
     * Looks up every view and groups them for validation and mode switching, then attaches the
     * watchers. It must run before initDB, whose setText calls need both the views and the
     * watchers.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.relay_cat_computer);
        iconView = findViewById(R.id.iv_cat_computer_icon);
        progressBar = findViewById(R.id.pb_cat_computer);
        titleEdit = findViewById(R.id.tit_cat_computer_title);
        tagEdit = findViewById(R.id.tit_cat_computer_tag);
        usernameEdit = findViewById(R.id.tit_cat_computer_username);
        passwordEdit = findViewById(R.id.tit_cat_computer_password);
        domainEdit = findViewById(R.id.tit_cat_computer_domain);
        ipEdit = findViewById(R.id.tit_cat_computer_ip);
        osEdit = findViewById(R.id.act_cat_computer_os);
        noteEdit = findViewById(R.id.tit_cat_computer_note);
        iconEdit = findViewById(R.id.tit_cat_computer_icon);

        titleLayout = findViewById(R.id.til_cat_computer_title);

        layouts = new ArrayList<TextInputLayout>();
        layouts.add(titleLayout);

        editTexts = new ArrayList<TextInputEditText>();
        editTexts.add(titleEdit);
        editTexts.add(tagEdit);
        editTexts.add(usernameEdit);
        editTexts.add(passwordEdit);
        editTexts.add(domainEdit);
        editTexts.add(ipEdit);
        editTexts.add(noteEdit);
        editTexts.add(iconEdit);

        addListeners();
    }


    /**
     * Offers the names from the operating_systems string array as suggestions for the OS field.
     * Picking one sets the field's text, which runs the OS watcher and so loads the matching icon.
     */
    private void populateOS() {
        String COUNTRIES[] = getResources().getStringArray(R.array.operating_systems);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.select_dialog_singlechoice, COUNTRIES);
        AutoCompleteTextView actv = findViewById(R.id.act_cat_computer_os);

        actv.setThreshold(1);//will start working from first character
        actv.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
    }

    /**
     * Shows a long snackbar with its message centred, and ignores a null view.
     */
    public static void setSnackBar(View view, String msg) {
        if (view == null) return;

        Snackbar snackbar = Snackbar
                .make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.show();

        View snackbarView = snackbar.getView();
        // The text view is found through the Material library's id for snackbar text, and it is
        // centred after show is called.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Returns the categories whose id equals the given one, sorted by cat_category, or an empty
     * list when none match. The session is fetched here if initDB has not set it yet.
     */
    public List<Category> getCategoryByID(Long id)
            throws PackageManager.NameNotFoundException,
            UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        List<Category> records = null;

        if (daoSession == null)
            daoSession = ((MyApp) getApplication()).getDaoSession();

        records = daoSession
                .getCategoryDao()
                .queryBuilder()
                .where(CategoryDao.Properties.Id.eq(id))
                .orderAsc(CategoryDao.Properties.Cat_category)
                .list();

        return records;
    }

    /**
     * Validates, builds and inserts a new Secret, and returns true only when the insert gave a row
     * id. An empty required field turns its hint the error colour, shows a warning and returns
     * false before any database work; a filled one goes back to dark gray. On success it opens
     * MainActivity. On any exception it shows a message chosen from the exception text and returns
     * false, because id is still -1.
     */
    public boolean insertComputer() {
        Secret secret = new Secret();

        boolean result = false;
        int errors = 0;
        long id = -1;

        // Checks the text through each layout's own edit field, so adding a layout to the list is
        // enough to make its field required.
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i).getEditText().getText().toString().isEmpty()) {
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                errors++;
            } else {
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        if (errors > 0) {
            setSnackBar(rootLayout, getString(R.string.warn_missing_data));

            return false;
        }


        try {
            secret.setSec_title(titleText);
            secret.setSec_tag(tagText);
            // The JSON from generateJSON goes through SecurityUtils.encryptBase64 before it is
            // stored as the secret's data; title and tag are also stored in their own columns.
            secret.setSec_data(SecurityUtils.encryptBase64(generateJSON(categoryFields)));
            secret.setSec_catid(categoryId);

            id = daoSession.getSecretDao().insert(secret);
            // A non-negative row id counts as success; the same test sets the return value below.
            if (id > -1) {
                setSnackBar(rootLayout, getString(R.string.msg_new_record_success));
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            // SQLite reports 2067 for a unique-constraint failure and 19 for a constraint failure
            // in general, so the more specific code is tested first. Any other failure shows the
            // general error, and the method returns false.
            if (e.getMessage().contains("2067")) {
                setSnackBar(rootLayout, getString(R.string.message_record_exists));
            } else if (e.getMessage().contains("19")) {
                setSnackBar(rootLayout, getString(R.string.title_exists_msg));
            } else {
                setSnackBar(rootLayout, getString(R.string.error));
            }
        }

        if (id > -1) result = true;

        return result;
    }

    /**
     * Shows the image file at the given path if it exists. Otherwise it falls back to the category
     * icon, and a failure there is shown in a toast rather than thrown.
     */
    public void loadImage(String imagePath) {
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            iconView.setImageBitmap(myBitmap);
        } else {
            try {
                setDefaultImage();
            } catch (Exception e) {
                Toast.makeText(this, "error occured:" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.getStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: logoutIfTokenMissing runs first, then the extras are read, then the
        // views and watchers are set up, and then the database load fills those views. The OS
        // suggestions are attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_computer_login);
        logoutIfTokenMissing();
        initParcel();
        initViews();
        initDB();

        populateOS();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.computer_action_menu, menu);
        this.menu = menu;

        // process mode 1 is insert mode, 2 is view mode
        switch (processMode) {
            case 1:
                setInsertEditMode();
                break;
            case 2:
                setViewMode();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs insertComputer on the calling thread, so the progress bar is shown and hidden
        // within this one call, and its result is not used here. Cancel goes to the parent
        // activity. Every item is still passed on to the base class.
        int id = item.getItemId();

        if (id == R.id.action_computer_save) {
            progressBar.setVisibility(View.VISIBLE);
            insertComputer();
            progressBar.setVisibility(View.GONE);
        }

        if (id == R.id.action_computer_cancel) {
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads all nine values back and writes them into the views. As in initDB, the OS field is
        // set before the icon field, so the restored icon name replaces the one the OS watcher
        // derives.
        super.onRestoreInstanceState(savedInstanceState);
        titleText = savedInstanceState.getString("title");
        tagText = savedInstanceState.getString("tag");
        usernameText = savedInstanceState.getString("username");
        passwordText = savedInstanceState.getString("password");
        domainText = savedInstanceState.getString("domain");
        ipText = savedInstanceState.getString("ip");
        osText = savedInstanceState.getString("os");
        iconText = savedInstanceState.getString("icon");
        noteText = savedInstanceState.getString("note");

        titleEdit.setText(titleText);
        tagEdit.setText(tagText);
        usernameEdit.setText(usernameText);
        passwordEdit.setText(passwordText);
        domainEdit.setText(domainText);
        ipEdit.setText(ipText);
        osEdit.setText(osText);
        iconEdit.setText(iconText);
        noteEdit.setText(noteText);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the mirrored String fields, not the views, under the same keys that
        // onRestoreInstanceState reads.
        super.onSaveInstanceState(outState);

        outState.putString("title", titleText);
        outState.putString("tag", tagText);
        outState.putString("username", usernameText);
        outState.putString("password", passwordText);
        outState.putString("domain", domainText);
        outState.putString("ip", ipText);
        outState.putString("os", osText);
        outState.putString("icon", iconText);
        outState.putString("note", noteText);

    }

    /**
     * Shows the icon of the current category, found through getCategoryByID, then clears the icon
     * field, which also clears iconText through its watcher. If no category matches,
     * categories.get(0) throws, and both callers shown catch that. An empty category icon leaves
     * the image unchanged, and a failure to find the resource is rethrown as a RuntimeException.
     */
    public void setDefaultImage()
            throws PackageManager.NameNotFoundException,
            UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        List<Category> categories = new ArrayList<Category>();
        categories = getCategoryByID(categoryId);

        if (!categories.get(0).getCat_icon().isEmpty()) {
            try {
                final int x = ImageUtils.getImageResource(categories.get(0).getCat_icon());
                iconView.setImageResource(x);
            } catch (Exception e) {
                throw new RuntimeException("Error getting Resource ID.", e);
            }
        }

        iconEdit.setText("");
    }

    /**
     * Insert mode shows cancel and save and hides delete and edit. It makes each field in
     * editTexts enabled, focusable and showing a cursor again.
     */
    public void setInsertEditMode() {
        if (menu == null) return;

        menu.findItem(R.id.action_computer_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_computer_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_computer_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_computer_edit).setEnabled(false).setVisible(false);
        if (editTexts != null && editTexts.size() > 0) {
            try {
                for (int i = 0; i < editTexts.size(); i++) {
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(true);
                    editTexts.get(i).setFocusableInTouchMode(true);
                    editTexts.get(i).setCursorVisible(true);
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        } else {
            System.out.println("empty list!");
        }
    }

    /**
     * View mode shows delete and edit and hides save and cancel. It stops the fields from taking
     * focus or showing a cursor but leaves them enabled.
     */
    public void setViewMode() {
        if (menu == null) return;

        menu.findItem(R.id.action_computer_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_computer_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_computer_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_computer_cancel).setEnabled(false).setVisible(false);

        if (editTexts != null && editTexts.size() > 0) {
            for (int i = 0; i < editTexts.size(); i++) {
                editTexts.get(i).setEnabled(true);
                editTexts.get(i).setFocusable(false);
                editTexts.get(i).setCursorVisible(false);
            }
        }
    }
}
