/*
 * Lets the user enter or view an identification record for a category, and saves it as a Secret
 * through greenDAO. The record holds a title, tag, national id, tax number, social id, website,
 * note and icon. The launching Intent supplies a process mode, a category id and a secret id.
 * onCreate reads these, binds the inputs and their watchers, then loads the category's field
 * definitions and, in mode 2, fills the inputs from the stored secret. Each input's watcher copies
 * its text into a matching String field, and instance state, generateJSON and the insert read
 * those fields rather than the views. Once the options menu exists, it switches the screen between
 * edit and view mode and starts the save.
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
import systems.dradera.bspassword.models.CatSimModel;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class IdentificationActivity extends BaseActivity {
    RelativeLayout rootLayout;
    ProgressBar progressBar;
    TextInputEditText titleInput, tagInput, nationalIdInput, taxNoInput, socialIdInput, websiteInput, noteInput, iconInput;
    TextInputLayout titleLayout;
    /**
     * Current text of each input, kept up to date by the watchers in addListeners; they start
     * empty, so generateJSON writes "" for any field the user never touched.
     */
    String title = "", tag = "", nationalId = "", taxNo = "", socialId = "", website = "", note = "", icon = "";
    /**
     * All eight inputs, walked by setInsertEditMode and setViewMode to unlock or lock editing.
     */
    List<TextInputEditText> editTexts;
    /**
     * Layouts whose input must be non-empty before saving; only the title layout is added, so the
     * title is the only required field.
     */
    List<TextInputLayout> inputLayouts;
    /**
     * Field definition JSON taken from the category; it stays null when the category cannot be
     * loaded, and generateJSON then returns null.
     */
    String categoryFields;
    /**
     * Both are -1 when the Intent lacks the extra, which skips the lookups in initDB.
     */
    long categoryId, secretId;
    /**
     * 1 selects edit mode and 2 selects view mode in onCreateOptionsMenu; with -1 (no extra)
     * neither mode is applied and the menu stays as inflated.
     */
    int processMode;
    DaoSession daoSession;
    SecretDao secretDao;
    /**
     * Set in onCreateOptionsMenu; until then the mode methods return without doing anything.
     */
    private Menu menu = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        logoutIfTokenMissing();
        // Order matters here: initParcel supplies the mode and ids that initDB reads, and
        // initViews must bind the inputs before initDB writes text into them.
        initParcel();
        initViews();
        initDB();
    }

    /**
     * Loads the category's field definitions and, in mode 2 with a secret id, turns the stored
     * secret into a JSONObject via MyJsonUtils.secretFields and copies its values into the inputs.
     */
    private void initDB() {
        try {
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();
            AbstractDao categoryDao = daoSession.getCategoryDao();
            // Nothing is loaded without a category id, even when a secret id is present.
            if (categoryId > -1) {
                Category category = (Category) categoryDao.load(categoryId);
                if (category != null) {
                    categoryFields = category.getCat_fields();
                }
                if(processMode==2 && secretId > -1){
                    Secret secret = secretDao.load(secretId);
                    JSONObject data = MyJsonUtils.secretFields(secret);
                    // optString returns "" for a missing key, so absent values show as empty; each
                    // setText also fires that input's watcher, so the String fields pick up the
                    // loaded values.
                    titleInput.setText(data.optString("title"));
                    tagInput.setText(data.optString("tag"));
                    nationalIdInput.setText(data.optString("nationalid"));
                    taxNoInput.setText(data.optString("tax_no"));
                    socialIdInput.setText(data.optString("socialid"));
                    websiteInput.setText(data.optString("website"));
                    iconInput.setText(data.optString("icon"));
                    noteInput.setText(data.optString("note"));
                }

            }
        }
        catch (Exception e){
            // Any exception during loading ends up here, so the screen still opens with whatever
            // inputs were filled before the failure.
            e.getStackTrace();
        }
    }

    /**
     * Reads the mode and both ids from the launching Intent, falling back to -1 for any missing
     * extra.
     */
    private void initParcel(){
        Intent parentIntent =  getIntent();
        processMode = parentIntent.getIntExtra("process",-1);
        categoryId = parentIntent.getLongExtra("catid", -1);
        secretId = parentIntent.getLongExtra("secid", -1);;
    }
    /**
     * Binds the views, collects them into the validation list and the mode-switch list, then
     * attaches the text watchers.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.relay_cat_identification);

        progressBar = findViewById(R.id.pb_cat_identification);

        titleLayout = findViewById(R.id.til_cat_identification_title);

        titleInput = findViewById(R.id.tit_cat_identification_title);
        tagInput = findViewById(R.id.tit_cat_identification_tag);
        nationalIdInput = findViewById(R.id.tit_cat_identification_national_id);
        taxNoInput = findViewById(R.id.tit_cat_identification_tax_no);
        socialIdInput = findViewById(R.id.tit_cat_identification_social_id);
        websiteInput = findViewById(R.id.tit_cat_identification_website);
        noteInput  = findViewById(R.id.tit_cat_identification_note);
        iconInput  = findViewById(R.id.tit_cat_identification_icon);

        inputLayouts = new ArrayList<>();
        inputLayouts.add(titleLayout);

        editTexts = new ArrayList<>();
        editTexts.add(titleInput);
        editTexts.add(tagInput);
        editTexts.add(nationalIdInput);
        editTexts.add(taxNoInput);
        editTexts.add(socialIdInput);
        editTexts.add(websiteInput);
        editTexts.add(noteInput);
        editTexts.add(iconInput);

        addListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.identification_action_menu, menu);
        // Kept so setInsertEditMode and setViewMode can change item visibility later.
        this.menu = menu;
        // 1: creation mode, 2: view mode
        switch (processMode){
            case 1:
                setInsertEditMode();
                break;
            case 2:
                setViewMode();
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // insertIdentification runs on the calling thread between the two progress bar visibility
        // changes.
        if (id == R.id.action_identification_save) {
            progressBar.setVisibility(View.VISIBLE);
            insertIdentification();
            progressBar.setVisibility(View.GONE);
        }
        if(id == R.id.action_identification_cancel) {
            // Cancel navigates up to the parent activity declared for this screen.
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }
        // Both branches still fall through to the superclass and return its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle outState) {
        // Runs after onCreate, so restored values replace anything initDB loaded; the keys must
        // match those written in onSaveInstanceState ("taxno" here, unlike "tax_no" in the stored
        // JSON).
        super.onRestoreInstanceState(outState);
        title = outState.getString("title");
        tag = outState.getString("tag");
        nationalId = outState.getString("nationalid");
        taxNo = outState.getString("taxno");
        socialId = outState.getString("socialid");
        website = outState.getString("website");
        icon = outState.getString("icon");
        note = outState.getString("note");


        // Each setText fires the matching watcher, which writes the same value back into its
        // field; a null from getString shows as an empty input.
        titleInput.setText(title);
        tagInput.setText(tag);
        nationalIdInput.setText(nationalId);
        taxNoInput.setText(taxNo);
        socialIdInput.setText(socialId);
        websiteInput.setText(website);
        iconInput.setText(icon);
        noteInput.setText(note);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the mirrored String fields rather than reading the views.
        super.onSaveInstanceState(outState);
        outState.putString("title",title);
        outState.putString("tag", tag);
        outState.putString("nationalid", nationalId);
        outState.putString("taxno", taxNo);
        outState.putString("socialid", socialId);
        outState.putString("website", website);
        outState.putString("icon", icon);
        outState.putString("note", note);


    }

    /**
     * One watcher per input, each overwriting its String field with the whole current text on
     * every change; the before and after callbacks are left empty.
     */
    private void addListeners() {
        titleInput.addTextChangedListener(new TextWatcher() {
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

        tagInput.addTextChangedListener(new TextWatcher() {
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
        nationalIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nationalId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        taxNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                taxNo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        socialIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                socialId = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        websiteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                website = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        noteInput.addTextChangedListener(new TextWatcher() {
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
        iconInput.addTextChangedListener(new TextWatcher() {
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
    }

    /**
     * Validates the required inputs, then builds a new Secret from the String fields and inserts
     * it. It returns true only when the insert produced a row id.
     */
    public boolean insertIdentification() {
        Secret secret = new Secret();
        long insert = -1;
        int missingFields = 0;
        String categoryValues = null;

        // Reads the view's text, not the String field. An empty value turns the hint red and
        // counts as missing, and a filled one resets it to dark gray; with only the title layout
        // listed, missingFields ends as 0 or 1.
        for (int inx = 0; inx < inputLayouts.size(); inx++) {
            String inputVal = inputLayouts.get(inx).getEditText().getText().toString();
            if (inputVal.isEmpty()) {
                inputLayouts.get(inx).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                missingFields += 1;
            } else {
                inputLayouts.get(inx).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        // Any missing field shows a warning and skips the insert, so insert stays -1 and the
        // method returns false.
        if (missingFields > 0) {
            setSnackBar(rootLayout,getString(R.string.warn_missing_data));
        }
        else {
            try {
                // Title and tag go into their own columns, while the whole record, including them,
                // goes into sec_data as JSON passed through SecurityUtils.encryptBase64.
                secret.setSec_title(title);
                secret.setSec_tag(tag);
                categoryValues = generateJSON(categoryFields);
                secret.setSec_data(SecurityUtils.encryptBase64(categoryValues));
                secret.setSec_catid(categoryId);

                // greenDAO's insert returns the new row id; on success a confirmation is shown and
                // MainActivity is started.
                insert = daoSession.getSecretDao().insert(secret);
                if (insert > -1) {
                    setSnackBar(rootLayout, getString(R.string.msg_new_record_success));
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(in);
                }
            }
            catch (Exception e) {
                // SQLite constraint codes: 2067 = unique constraint, 19 = generic constraint
                if(e.getMessage().contains("2067")){
                    // A message containing "2067" is reported as an existing record; the "19"
                    // branch is reached only otherwise, and since it is a plain substring test,
                    // any other message containing those digits lands there.
                    setSnackBar(rootLayout,getString(R.string.message_record_exists));
                }
                else if(e.getMessage().contains("19")){
                    setSnackBar(rootLayout,getString(R.string.title_exists_msg));
                }
                else {
                    setSnackBar(rootLayout,getString(R.string.error));
                }
            }
        }

        return insert > -1;
    }

    /**
     * Returns null when the category has no field definitions; otherwise it wraps the eight String
     * fields in one object inside a "data" array. Example: title "Passport", tag "id" and nothing
     * else typed give {"data":[{"title":"Passport","tag":"id","nationalid":"","tax_no":"",...}]}.
     * The keys must match those initDB reads back.
     */
    private String generateJSON(String categoryFields) throws JSONException {
        Gson gson = new Gson();
        if (categoryFields == null || categoryFields.isEmpty()) {
            return null;
        }

        // Parses the definitions as a CatSimModel array; malformed JSON throws here, and the catch
        // in insertIdentification reports it as an error.
        List<CatSimModel> catSimModelList = Arrays.asList(gson.fromJson(categoryFields, CatSimModel[].class));

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonDataArray = new JSONArray();
        JSONObject dataResultObject = new JSONObject();

        jsonObject.put("title", title);
        jsonObject.put("tag", tag);
        jsonObject.put("nationalid", nationalId);
        jsonObject.put("tax_no",taxNo);
        jsonObject.put("socialid",socialId);
        jsonObject.put("website",website);
        jsonObject.put("icon",icon);
        jsonObject.put("note",note);

        jsonDataArray.put(jsonObject);
        dataResultObject.put("data", jsonDataArray);

        return dataResultObject.toString();
    }

    //region                                                            || Interface Actions ||
    public void setInsertEditMode() {
        // Shows Save and Cancel, hides Delete and Edit, and makes every input enabled, focusable
        // and showing its cursor again.
        if (menu == null) {
            return;
        }

        menu.findItem(R.id.action_identification_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_identification_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_identification_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_identification_edit).setEnabled(false).setVisible(false);

        if (editTexts != null && editTexts.size() > 0) {
            try {
                for (int inx = 0; inx < editTexts.size(); inx++) {
                    editTexts.get(inx).setEnabled(true);
                    editTexts.get(inx).setFocusable(true);
                    editTexts.get(inx).setFocusableInTouchMode(true);
                    editTexts.get(inx).setCursorVisible(true);
                }
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        else {
            System.out.println("empty list!");
        }
    }

    /**
     * Shows Delete and Edit and hides Save and Cancel; the inputs stay enabled but lose focus and
     * cursor, so their text cannot be edited.
     */
    public void setViewMode() {
        if (menu == null) {
            return;
        }

        menu.findItem(R.id.action_identification_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_identification_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_identification_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_identification_cancel).setEnabled(false).setVisible(false);

        if (editTexts != null && editTexts.size() > 0) {
            for (int inx = 0; inx < editTexts.size(); inx++) {
                editTexts.get(inx).setEnabled(true);
                editTexts.get(inx).setFocusable(false);
                editTexts.get(inx).setCursorVisible(false);
            }
        }
    }
    //endregion

    //region                                                            || Static Methods ||
    public static void setSnackBar(View rootLayout, String message) {
        // Static so it can be called without an instance; a null root view is ignored.
        if (rootLayout == null) {
            return;
        }

        Snackbar snackBar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackBar.show();
        // Centers the message by finding the Snackbar's text view through the Material library's
        // id.
        TextView txt = snackBar.getView().findViewById(R.id.snackbar_text);
        txt.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    //endregion

}
