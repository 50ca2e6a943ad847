/*
 * Screen for adding or viewing one Wi-Fi secret. onCreate reads the mode and ids from the
 * launching Intent, binds the views, and attaches watchers that copy each input into a matching
 * String field; it then loads the category's field definition and, in mode 2, fills the inputs
 * from the stored secret. The options menu shows save and cancel in mode 1, and edit and delete in
 * mode 2. Saving checks three required inputs, builds a JSON document from the copied strings,
 * encrypts it to Base64 and inserts a new Secret row. The copied strings are kept across activity
 * recreation through the instance-state bundle.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.CatWiFiModel;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * Must be started with the "process", "catid" and "secid" extras; each one that is missing falls
 * back to -1.
 */
public class WifiActivity extends BaseActivity {

    RelativeLayout relayLayout;
    DaoSession daoSession;
    ProgressBar progressBar;

    /**
     * Copies of the inputs, kept current by the watchers from addListeners. generateJSON and the
     * instance-state bundle read these copies, not the views, and an untouched input stays "".
     */
    String title = "";
    String tag = "";
    String location = "";
    String ssid = "";
    String username = "";
    String password = "";
    String icon = "";
    String note = "";

    TextInputEditText titleEdit;
    TextInputEditText tagEdit;
    TextInputEditText locationEdit;
    TextInputEditText ssidEdit;
    TextInputEditText usernameEdit;
    TextInputEditText passwordEdit;
    TextInputEditText noteEdit;
    TextInputEditText iconEdit;

    TextInputLayout titleLayout ;
    TextInputLayout ssidLayout ;
    TextInputLayout passwordLayout ;

    /**
     * The required inputs that insertWifi checks: title, SSID and password.
     */
    List<TextInputLayout> layouts;
    /**
     * All eight inputs, unlocked or locked together by setInsertEditMode and setViewMode.
     */
    List<TextInputEditText> editTexts;

    /**
     * JSON array of the category's field definitions, set in initDB. It stays null when the
     * category cannot be loaded, and generateJSON then returns null.
     */
    String catFields;

    /**
     * 1 means add and 2 means view an existing secret; any other value, such as -1 from a missing
     * extra, leaves the menu exactly as inflated.
     */
    int processMode;

    /**
     * A value of -1 means the extra was absent; initDB stops before any load when categoryId is
     * negative.
     */
    long categoryId;
    long secretId;

    /**
     * Set in onCreateOptionsMenu. Until then both mode setters return without changing anything.
     */
    private Menu menu = null;

    SecretDao secretDao;

    /**
     * Each watcher copies the whole text on every change, so setText calls made in initDB and
     * onRestoreInstanceState also refresh the copied fields. The input views must already be
     * bound, so initViews calls this last.
     */
    private void addListeners(){

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               title = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tag = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        locationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                location = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ssid = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                username = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iconEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                icon = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                note = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Returns null for a null or empty definition. Otherwise catFields must parse as a JSON array,
     * or Gson throws and the error reaches insertWifi's catch. With title "Home", SSID "Net" and
     * the rest untouched, the result is
     * {"data":[{"title":"Home","tag":"","location":"","ssid":"Net",...}]}, always a single object
     * in the array.
     */
    private String generateJSON(String catFields) throws JSONException{
        Gson gson = new Gson();

        if(catFields == null || catFields.isEmpty()) return null;

        List<CatWiFiModel> f = Arrays.asList(gson.fromJson(catFields, CatWiFiModel[].class));

        JSONObject root = new JSONObject();
        JSONArray data = new JSONArray();
        JSONObject object = new JSONObject();

        object.put("title", title);
        object.put("tag", tag);
        object.put("location", location);
        object.put("ssid", ssid);
        object.put("username", username);
        object.put("password", password);
        object.put("icon", icon);
        object.put("note", note);

        data.put(object);
        root.put("data", data);

        return root.toString();
    }

    /**
     * Runs after initViews because it writes into the inputs. Any exception thrown here is caught,
     * and the rest of the loading is skipped.
     */
    private void initDB(){

        try {

            daoSession = ((MyApp) getApplication()).getDaoSession();

            secretDao = daoSession.getSecretDao();

            AbstractDao<Category, Long> categoryDao = daoSession.getCategoryDao();

            // With no category id, the method returns before any secret is read, so in mode 2 the
            // inputs stay empty.
            if (categoryId > -1){
                Category category  =  categoryDao.load(categoryId);

                if(category != null) {
                    catFields = category.getCat_fields();
                }
            }else{
                return;
            }

            Secret secret = null;

            // process mode 2: view/edit an existing secret
            if(processMode == 2 && secretId > -1){
                // greenDAO's load returns null when no row has this id.
                secret = secretDao.load(secretId);
                // view mode shows the stored values; each setText fires its watcher
                JSONObject data = MyJsonUtils.secretFields(secret);
                // optString gives "" for a key the stored JSON lacks, so that input is cleared
                // rather than left with old text.
                titleEdit.setText(data.optString("title"));
                tagEdit.setText(data.optString("tag"));
                locationEdit.setText(data.optString("location"));
                ssidEdit.setText(data.optString("ssid"));
                usernameEdit.setText(data.optString("username"));
                passwordEdit.setText(data.optString("password"));
                iconEdit.setText(data.optString("icon"));
                noteEdit.setText(data.optString("note"));
            }else{
                secret = new Secret();
            }

        }catch (Exception e){
            e.getStackTrace();
        }

    }

    /**
     * Must run first: initDB reads both ids, and onCreateOptionsMenu reads processMode.
     */
    private void initParcel(){
        Intent in = getIntent();
        processMode = in.getIntExtra("process",-1);
        categoryId = in.getLongExtra("catid",-1);
        secretId = in.getLongExtra("secid", -1);

    }

    /**
     * layouts keeps the order title, SSID, password, so insertWifi marks hints in that order.
     */
    private void initViews(){

        relayLayout = findViewById(R.id.relay_cat_wifi);
        progressBar = findViewById(R.id.pb_cat_wifi);

        titleEdit = findViewById(R.id.tit_cat_wifi_title);
        tagEdit = findViewById(R.id.tit_cat_wifi_tag);
        locationEdit = findViewById(R.id.tit_cat_wifi_location);

        ssidEdit = findViewById(R.id.tit_cat_wifi_ssid);
        usernameEdit = findViewById(R.id.tit_cat_wifi_username);
        passwordEdit = findViewById(R.id.tit_cat_wifi_password);

        noteEdit = findViewById(R.id.tit_cat_wifi_note);
        iconEdit = findViewById(R.id.tit_cat_wifi_icon);

        titleLayout = findViewById(R.id.til_cat_wifi_title);
        ssidLayout = findViewById(R.id.til_cat_wifi_ssid);
        passwordLayout = findViewById(R.id.til_cat_wifi_password);

        layouts = new ArrayList<>();
        layouts.add(titleLayout);
        layouts.add(ssidLayout);
        layouts.add(passwordLayout);

        editTexts = new ArrayList<>();
        editTexts.add(titleEdit);
        editTexts.add(tagEdit);
        editTexts.add(locationEdit);
        editTexts.add(ssidEdit);
        editTexts.add(usernameEdit);
        editTexts.add(passwordEdit);
        editTexts.add(noteEdit);
        editTexts.add(iconEdit);

        addListeners();

    }

    /**
     * Does nothing for a null root view. The message text is centred after show() by looking up
     * the message TextView inside the snackbar's own view.
     */
    public static void setSnackBar(View activityRootView, String message) {
        if (activityRootView == null) return;

        Snackbar snackbar = Snackbar.make(activityRootView, message,Snackbar.LENGTH_LONG);

        snackbar.show();

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

    }

    /**
     * Validation reads each required input's current text, not the copied strings. Example: title
     * "Home", SSID empty and password "x" gives errorCount 1, so only the SSID hint turns to the
     * error colour, the missing-data snackbar appears, and the method returns false without
     * touching the database.
     */
    public boolean insertWifi(){
        Secret secret = new Secret();
        long recId = -1;
        int errorCount = 0;

        for (int i = 0; i < layouts.size(); i++){

            if (layouts.get(i).getEditText().getText().toString().isEmpty()){
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                errorCount++;
            }else{
                // Resets the hint colour of an input that was flagged on an earlier failed save.
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }

        }

        if (errorCount > 0 ) {
            setSnackBar(relayLayout,getString(R.string.warn_missing_data));
            return false;
        }

        try{

            secret.setSec_title(title);
            secret.setSec_tag(tag);
            // sec_data holds only the encrypted JSON; title and tag are also stored in plain
            // columns so they can be read without decrypting.
            secret.setSec_data(SecurityUtils.encryptBase64(generateJSON(catFields)));
            secret.setSec_catid(categoryId);

            // Always inserts a new row, even when the screen was opened in mode 2. greenDAO
            // returns the new row id.
            recId = daoSession.getSecretDao().insert(secret);
            if (recId > -1 ) {
                setSnackBar(relayLayout, getString(R.string.msg_new_record_success));
                // Opens MainActivity after the success snackbar; this activity itself is not
                // finished.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }

        }catch (Exception e){
           // The exception message is matched as text: first "2067", then "19", and anything else
           // gets the generic error message.
           if (e.getMessage().contains("2067")) {
                setSnackBar(relayLayout, getString(R.string.message_record_exists));
            }else if(e.getMessage().contains("19")) setSnackBar(relayLayout, getString(R.string.title_exists_msg));
            else setSnackBar(relayLayout, getString(R.string.error));
        }

        // True only when the insert ran and returned a non-negative row id; it stays false after
        // any exception.
        return recId > -1;

    }

    /*
       lifecycle
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras must be read before initDB uses the ids, and the views
        // must be bound before initDB writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        logoutIfTokenMissing();
        initParcel();
        initViews();
        initDB();
    }

    /**
     * The framework calls this after onCreate, so processMode is already set. The menu is stored
     * before the mode setters run because they return early while menu is null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wifi_action_menu,menu);
        this.menu = menu;

        // 1: add a new secret, 2: view/edit an existing secret
        switch (processMode) {
            case 1:
                setInsertEditMode();
                break;
            case 2:
                setViewMode();
                break;
        }

        return true;
    }

    /**
     * The save action runs insertWifi directly on the UI thread and ignores its result. Cancel
     * goes to the parent activity declared for this screen. Both paths still fall through to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_wifi_save) {

            progressBar.setVisibility(View.VISIBLE);
            insertWifi();
            progressBar.setVisibility(View.GONE);

        }

        if (id == R.id.action_wifi_cancel) {
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Runs after onCreate and initDB, so these saved values overwrite anything loaded from the
     * database. Each setText fires its watcher, which writes the same value back.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.title = savedInstanceState.getString("title");
        this.tag = savedInstanceState.getString("tag");
        this.location = savedInstanceState.getString("location");
        this.ssid = savedInstanceState.getString("ssid");
        this.username = savedInstanceState.getString("username");
        this.password = savedInstanceState.getString("password");
        this.icon = savedInstanceState.getString("icon");
        this.note = savedInstanceState.getString("note");

        titleEdit.setText(this.title);
        tagEdit.setText(this.tag);
        locationEdit.setText(this.location);
        ssidEdit.setText(this.ssid);
        usernameEdit.setText(this.username);
        passwordEdit.setText(this.password);
        iconEdit.setText(this.icon);
        noteEdit.setText(this.note);

    }

    /**
     * Stores the copied strings under the same keys that onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title",title);
        outState.putString("tag",tag);
        outState.putString("location",location);
        outState.putString("ssid",ssid);
        outState.putString("username",username);
        outState.putString("password",password);
        outState.putString("icon",icon);
        outState.putString("note",note);
        
    }

    /*
       buttons handling
    */

    public void setInsertEditMode(){

        // Before the menu exists neither the menu items nor the inputs are changed, so the inputs
        // keep whatever state the layout gave them.
        if ( menu == null ) return;

        menu.findItem(R.id.action_wifi_cancel)
                .setEnabled(true)
                .setVisible(true);

        menu.findItem(R.id.action_wifi_save)
                .setEnabled(true)
                .setVisible(true);

        menu.findItem(R.id.action_wifi_delete)
                .setEnabled(false)
                .setVisible(false);

        menu.findItem(R.id.action_wifi_edit)
                .setEnabled(false)
                .setVisible(false);

        if (editTexts == null || editTexts.size() <= 0) {
            System.out.println("empty list!");
        }else{
            try{
                for (int i = 0; i < editTexts.size(); i++) {
                    // Focus in touch mode and a visible cursor are both needed for the input to be
                    // editable from the keyboard again after setViewMode.
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(true);
                    editTexts.get(i).setFocusableInTouchMode(true);
                    editTexts.get(i).setCursorVisible(true);
                }
            }catch (Exception e){
                System.out.println(e.getMessage());
            }
        }
        
    }

    /**
     * In view mode the menu offers edit and delete and hides save, so insertWifi cannot be reached
     * from the menu.
     */
    public void setViewMode(){

        if ( menu == null ) return;

        menu.findItem(R.id.action_wifi_save)
                .setEnabled(false)
                .setVisible(false);

        menu.findItem(R.id.action_wifi_delete)
                .setEnabled(true)
                .setVisible(true);

        menu.findItem(R.id.action_wifi_edit)
                .setEnabled(true)
                .setVisible(true);

        menu.findItem(R.id.action_wifi_cancel)
                .setEnabled(false)
                .setVisible(false);

        if (editTexts == null || editTexts.size() <= 0) return;

        // The inputs stay enabled but cannot take focus and show no cursor, so the text is still
        // shown and cannot be edited.
        for (int i = 0; i < editTexts.size(); i++){
            editTexts.get(i).setEnabled(true);
            editTexts.get(i).setFocusable(false);
            editTexts.get(i).setCursorVisible(false);
        }

    }


}
