/*
 * Shows a form for one note-type secret in a category. In insert mode it checks the form, wraps
 * the field values in JSON, encrypts that and stores it as a Secret row. The launching Intent
 * supplies the mode and the category and secret ids. onCreate reads those, binds the views, then
 * loads the category's field definition and, in view mode, the stored secret's values. Text
 * watchers copy each input into the title, tag, icon and note strings, which feed both the saved
 * instance state and the JSON built on save. Menu items are switched per mode only once the menu
 * exists.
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

import java.io.UnsupportedEncodingException;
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
import systems.dradera.bspassword.models.CatNoteModel;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class NoteActivity extends BaseActivity {
    /**
     * Both default to -1 when the Intent lacks the extra; initDB treats -1 as no id.
     */
    long categoryId, secretId;

    /**
     * Any value other than 1 or 2 leaves the inflated menu exactly as inflated.
     */
    int mode;
    /**
     * Stays null if no category row was found, in which case generateJSON returns null.
     */
    String categoryFields;
    RelativeLayout layout;
    ProgressBar progressBar;
    TextInputEditText titleInput, tagInput, noteInput, iconInput;
    TextInputLayout titleLayout, noteLayout;
    /**
     * All four inputs, which the mode setters toggle together; layouts holds only the two required
     * fields.
     */
    List<TextInputEditText> inputs;
    List<TextInputLayout> layouts;

    // database
    DaoSession daoSession;
    SecretDao secretDao;

    /**
     * Copies of the inputs kept current by the text watchers, so save and state handling never
     * read the views directly.
     */
    String title = "", tag = "", note = "", icon = "";
    /**
     * Set in onCreateOptionsMenu; both mode setters return early while it is null.
     */
    private Menu menu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        logoutIfTokenMissing();

        // Order matters: initParcel fills mode and the ids that initDB reads, and initViews must
        // bind the inputs before initDB writes loaded values into them.
        initParcel();
        initViews();
        initDB();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.title = savedInstanceState.getString("title");
        this.tag = savedInstanceState.getString("tag");
        this.icon = savedInstanceState.getString("icon");
        this.note = savedInstanceState.getString("note");

        // setText fires the text watchers, which write the same values back into the fields.
        titleInput.setText(this.title);
        tagInput.setText(this.tag);
        iconInput.setText(this.icon);
        noteInput.setText(this.note);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", this.title);
        outState.putString("tag", this.tag);
        outState.putString("icon", this.icon);
        outState.putString("note", this.note);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu does not exist yet when onCreate runs, so the mode is applied here and the
        // reference is kept for the mode setters.
        this.getMenuInflater().inflate(R.menu.note_action_menu, menu);
        this.menu = menu;

        // 1 = insert, 2 = view
        switch (mode) {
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
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_note_save) {
            // The bar is shown and hidden within this same call, with insertNote running
            // synchronously in between.
            progressBar.setVisibility(View.VISIBLE);

            try {
                // The boolean result is ignored; outcomes are reported through snackbars inside
                // insertNote, and the two checked exceptions are only printed.
                insertNote();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            progressBar.setVisibility(View.GONE);
        }

        if (id == R.id.action_note_cancel) {
            // Returns to the parent activity declared for this one without saving.
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }

        return super.onOptionsItemSelected(item);
    }

    private void initParcel() {
        Intent intent = getIntent();
        this.mode = intent.getIntExtra("process", -1);
        categoryId = intent.getLongExtra("catid", -1);
        secretId = intent.getLongExtra("secid", -1);

    }

    private void initViews() {
        layout = findViewById(R.id.relay_cat_note);

        progressBar = findViewById(R.id.pb_cat_note);
        titleInput = findViewById(R.id.tit_cat_note_title);
        tagInput = findViewById(R.id.tit_cat_note_tag);
        noteInput = findViewById(R.id.tit_cat_note_note);
        iconInput = findViewById(R.id.tit_cat_note_icon);

        titleLayout = findViewById(R.id.til_cat_note_title);
        noteLayout = findViewById(R.id.til_cat_note_note);

        // Only title and note are checked for emptiness by insertNote; tag and icon may be left
        // blank.
        layouts = new ArrayList<>();
        layouts.add(titleLayout);
        layouts.add(noteLayout);

        inputs = new ArrayList<>();
        inputs.add(titleInput);
        inputs.add(tagInput);
        inputs.add(noteInput);
        inputs.add(iconInput);

        addListeners();
    }

    private void addListeners() {
        // onTextChanged also fires for programmatic setText, so each string field always matches
        // its input's current text.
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
    }

    public static void setSnackBar(View v, String message) {
        // A null view returns without showing anything.
        if (v == null) return;

        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
        snackbar.show();

        // Looks up the message view inside the snackbar and centers its text horizontally.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Returns true only when the DAO insert returned an id above -1. A failed check or any
     * exception during the save returns false after showing a snackbar.
     */
    public boolean insertNote() throws JSONException, UnsupportedEncodingException {
        Secret s = new Secret();
        boolean result = false;
        int missingValueCount = 0;

        // Every required field's hint is recolored on each attempt, so a field filled since the
        // last attempt loses its error color. All empty fields are counted before the early
        // return.
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i).getEditText().getText().toString().isEmpty()) {
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                missingValueCount += 1;
            } else {
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        if (missingValueCount > 0) {
            setSnackBar(layout, getString(R.string.warn_missing_data));
            return result;
        }

        // Stays -1 if anything before or inside the insert throws, which makes the final check
        // return false.
        long inserted = -1;
        try {
            s.setSec_title(title);
            s.setSec_tag(tag);
            // The payload is built from the copied field strings; categoryFields only decides
            // whether a payload is built at all.
            String data = generateJSON(categoryFields);

            // Only the payload is encrypted; title, tag and category id are stored in plain
            // columns.
            s.setSec_data(SecurityUtils.encryptBase64(data));
            s.setSec_catid(categoryId);

            // greenDAO's insert returns the new row id.
            inserted = this.daoSession.getSecretDao().insert(s);
            if (inserted > -1) {
                setSnackBar(layout, getString(R.string.msg_new_record_success));

                // off to main
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        } catch (Exception ex) {
            // The branches test the exception message in order, so a message containing both code
            // strings gets the record-exists text. Any other failure gets the generic error text.
            if (ex.getMessage().contains("2067")) {
                setSnackBar(layout, getString(R.string.message_record_exists));
            } else if (ex.getMessage().contains("19")) {
                setSnackBar(layout, getString(R.string.title_exists_msg));
            } else {
                setSnackBar(layout, getString(R.string.error));
            }
        }

        if (inserted > -1) {
            result = true;
        }

        return result;
    }


    /**
     * Binds the DAOs from the application's session and, when a category id was passed, reads that
     * category's field definition. In view mode (2) with a secret id, it loads that secret and
     * fills the inputs from its decoded fields.
     */
    private void initDB() {
        try {
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();

            AbstractDao cdao = daoSession.getCategoryDao();

            if (categoryId > -1) {
                Category category = (Category) cdao.load(categoryId);
                if (category != null) {
                    categoryFields = category.getCat_fields();
                }

                Secret s;
                if (mode == 2 && secretId > -1) {
                    s = secretDao.load(secretId);
                    // optString yields an empty string for any key missing from the object, so
                    // absent fields leave blank inputs.
                    JSONObject data = MyJsonUtils.secretFields(s);
                    titleInput.setText(data.optString("title"));
                    tagInput.setText(data.optString("tag"));
                    iconInput.setText(data.optString("icon"));
                    noteInput.setText(data.optString("note"));
                } else {
                    s = new Secret();
                }
            }
        } catch (Exception ex) {
            // Any failure here is swallowed, and the form keeps whatever was set before it.
            ex.getStackTrace();
        }
    }

    /**
     * Returns null for a null or empty field definition. Otherwise it parses the definition as a
     * CatNoteModel array and returns the current values as {"data":[{title, tag, icon, note}]}.
     */
    private String generateJSON(String fieldData) throws JSONException {
        Gson gson = new Gson();
        if (!(fieldData == null || fieldData.isEmpty()) == true) {
            List<CatNoteModel> catNoteList = Arrays.asList(gson.fromJson(fieldData, CatNoteModel[].class));

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("tag", tag);
            jsonObject.put("icon", icon);
            jsonObject.put("note", note);

            jsonArray.put(jsonObject);
            jsonObject2.put("data", jsonArray);

            return jsonObject2.toString();
        }

        return null;
    }

    /**
     * Shows save and cancel, hides delete and edit, and makes all four inputs enabled and
     * focusable with a visible cursor.
     */
    public void setInsertEditMode() {
        if (this.menu == null) {
            return;
        }
        this.menu.findItem(R.id.action_note_cancel).setEnabled(true).setVisible(true);
        this.menu.findItem(R.id.action_note_save).setEnabled(true).setVisible(true);
        this.menu.findItem(R.id.action_note_delete).setEnabled(false).setVisible(false);
        this.menu.findItem(R.id.action_note_edit).setEnabled(false).setVisible(false);

        // An exception while toggling one input is printed and stops the loop for the remaining
        // inputs.
        if (this.inputs != null && this.inputs.size() > 0) {
            try {
                for (int i = 0; i < this.inputs.size(); i++) {
                    this.inputs.get(i).setEnabled(true);
                    this.inputs.get(i).setFocusable(true);
                    this.inputs.get(i).setFocusableInTouchMode(true);
                    this.inputs.get(i).setCursorVisible(true);
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        } else {
            System.out.println("empty list!");
        }

    }

    /**
     * Hides save and cancel and shows delete and edit. Inputs stay enabled but lose focusability
     * and their cursor, so they do not take focus for typing.
     */
    public void setViewMode() {
        if (this.menu == null) {
            return;
        }

        this.menu.findItem(R.id.action_note_save).setEnabled(false).setVisible(false);
        this.menu.findItem(R.id.action_note_delete).setEnabled(true).setVisible(true);
        this.menu.findItem(R.id.action_note_edit).setEnabled(true).setVisible(true);
        this.menu.findItem(R.id.action_note_cancel).setEnabled(false).setVisible(false);

        if (this.inputs != null && this.inputs.size() > 0) {
            for (int i = 0; i < this.inputs.size(); i++) {
                this.inputs.get(i).setEnabled(true);
                this.inputs.get(i).setFocusable(false);
                this.inputs.get(i).setCursorVisible(false);
            }
        }
    }
}
