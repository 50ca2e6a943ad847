/*
 * Shows a form for one credit-card secret: it fills the form from a stored record when opened to
 * view it, and encrypts the form into a new record when saved. onCreate reads the launch extras,
 * binds the views and their text watchers, then loads the category's field list and, in view mode,
 * the stored secret. Each watcher copies its field into a matching string field, and those
 * strings, not the views, feed the saved JSON and the instance-state bundle. Typing a card number
 * looks up its type and fills the type and icon fields. Once the options menu exists, the process
 * mode decides which menu items and input states apply.
 */
package systems.dradera.bspassword;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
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
import systems.dradera.bspassword.models.CatCreditCardModel;
import systems.dradera.bspassword.utils.CardUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * Relies on BaseActivity for logoutIfTokenMissing, which onCreate calls before anything else.
 */
public class CreditCardActivity extends BaseActivity {

    /**
     * Launch mode from the "process" extra. A value of 1 applies the editable insert mode and 2
     * applies the view mode for an existing record. It is -1 when the extra is absent, which
     * leaves the menu items as inflated.
     */
    int processMode;
    /**
     * Category to load field definitions from. It is -1 when no "catid" extra was passed, and then
     * initDB loads nothing at all.
     */
    long categoryId;
    /**
     * Record to show in view mode. It is -1 when no "secid" extra was passed, and then the form
     * stays empty.
     */
    long secretId;
    /**
     * JSON array text of the category's field definitions. It stays null unless initDB finds the
     * category, and generateJSON returns null for null or empty text.
     */
    String catFields;

    DaoSession daoSession;
    SecretDao secretDao;

    RelativeLayout rootLayout;

    ImageView cardIcon;
    ProgressBar progressBar;
    TextInputEditText titleInput;
    TextInputEditText tagInput;
    TextInputEditText cardNoInput;
    TextInputEditText cardHolderInput;
    TextInputEditText cardTypeInput;
    TextInputEditText dateInput;
    TextInputEditText cvvInput;
    TextInputEditText pinInput;
    TextInputEditText bankInput;
    TextInputEditText noteInput;
    TextInputEditText iconInput;
    TextInputLayout titleLayout;

    /**
     * Layouts that must be non-empty before saving. Only the title layout is added, so the title
     * is the one required field.
     */
    List<TextInputLayout> textInputLayouts;
    /**
     * Every input on the form, so that setInsertEditMode and setViewMode can toggle them together.
     */
    List<TextInputEditText> editTexts;

    /**
     * The value strings start empty, so a field the user never touched is saved and bundled as an
     * empty string.
     */
    String titleValue = "";
    String tagValue = "";
    String cardNoValue = "";
    String cardHolderValue = "";
    String cardTypeValue = "";
    String dateValue = "";
    String cvvValue = "";
    String pinValue = "";
    String bankValue = "";
    String noteValue = "";
    String iconValue = "";
    private Menu menu = null;


    /**
     * Each watcher copies the new text into its value string in onTextChanged. Because setText
     * also fires watchers, text loaded by initDB or onRestoreInstanceState reaches the value
     * strings too. This must run after initViews binds the inputs and before initDB sets any text.
     */
    private void addListeners() {

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleValue = s.toString();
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

                tagValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cardNoValue = s.toString();

            }

            // Runs after onTextChanged has already updated cardNoValue, so the lookup sees the
            // full new number.
            @Override
            public void afterTextChanged(Editable s) {

                String cardType = CardUtils.getCardType(cardNoValue);

                // An empty type, or "none" in any letter case, clears both the type and icon
                // fields. This way, a number edited into an unrecognised one drops the type and
                // icon it had before.
                if (!cardType.isEmpty() && !cardType.toLowerCase().equals("none")) {

                    // The image path keeps the type's own case, while the stored icon name below
                    // is lowercased. For a type "Gold", this loads IMAGE_PATH + "/Gold.png" and
                    // stores "/gold.png".
                    loadImage(ImageConstants.IMAGE_PATH + "/" + cardType + ".png");

                    String imageFileName = "/" + cardType.toLowerCase() + ".png";

                    // These setText calls fire the icon and type watchers, so iconValue and
                    // cardTypeValue follow the derived values.
                    iconInput.setText(imageFileName);
                    cardTypeInput.setText(cardType);

                } else {
                    iconInput.setText("");
                    cardTypeInput.setText("");
                }


            }
        });

        cardHolderInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cardHolderValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardTypeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cardTypeValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                dateValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cvvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cvvValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                pinValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bankInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                bankValue = s.toString();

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

                noteValue = s.toString();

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

                iconValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Returns null when the category supplied no field list. Otherwise it writes the eleven value
     * strings under fixed keys into one object and wraps it as {"data":[{...}]}. The keys match
     * those initDB reads back through MyJsonUtils.secretFields and those used in the
     * instance-state bundle.
     */
    private String generateJSON(String jsonstring) throws JSONException {


        //baca kategori fields
        Gson databaseGson = new Gson();

        if (jsonstring == null || jsonstring.isEmpty()) {
            return null;
        }

        // Malformed field-list text makes Gson throw. The exception reaches insertCreditCard's
        // catch, which then shows one of its error snackbars.
        CatCreditCardModel[] catCardArray = databaseGson.fromJson(jsonstring, CatCreditCardModel[].class);

        List<CatCreditCardModel> catCardList = Arrays.asList(catCardArray);

        //create new json object
        JSONObject form = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        JSONObject mainJSONObject = new JSONObject();

        form.put("title", titleValue);
        form.put("tag", tagValue);
        form.put("card_no", cardNoValue);
        form.put("card_holder", cardHolderValue);
        form.put("card_type", cardTypeValue);
        form.put("date", dateValue);
        form.put("cvv", cvvValue);
        form.put("pin", pinValue);
        form.put("bank", bankValue);
        form.put("icon", iconValue);
        form.put("note", noteValue);

        // The form always sits as the single element of the "data" array.
        jsonArray.put(form);

        mainJSONObject.put("data", jsonArray);

        return mainJSONObject.toString();
    }

    /**
     * Needs initParcel to have read the ids and initViews to have bound the inputs. Any exception
     * is caught here, leaving the form in whatever state it had reached.
     */
    private void initDB() {

        try {
            daoSession = ((MyApp) this.getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();

            AbstractDao categoryDao = daoSession.getCategoryDao();

            // The category may be absent from the table; then catFields stays null and saving
            // stores encrypted null JSON.
            if (categoryId > -1) {
                Category category = (Category) categoryDao.load(categoryId);

                if (category != null) {
                    catFields = category.getCat_fields();

                }

                // process mode 2 opens an existing record
                if (processMode == 2 && secretId > -1) {

                    // The card number is set before card_type and icon. Its watcher derives a type
                    // and icon first, and the stored values written afterwards replace them, so
                    // the form shows what was saved.
                    Secret secret = secretDao.load(secretId);
                    JSONObject data = MyJsonUtils.secretFields(secret);
                    titleInput.setText(data.optString("title"));
                    tagInput.setText(data.optString("tag"));
                    cardNoInput.setText(data.optString("card_no"));
                    cardHolderInput.setText(data.optString("card_holder"));
                    cardTypeInput.setText(data.optString("card_type"));
                    dateInput.setText(data.optString("date"));
                    cvvInput.setText(data.optString("cvv"));
                    pinInput.setText(data.optString("pin"));
                    bankInput.setText(data.optString("bank"));
                    iconInput.setText(data.optString("icon"));
                    noteInput.setText(data.optString("note"));

                }


            }

        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Missing extras default to -1, which initDB and onCreateOptionsMenu treat as nothing to load
     * and no mode.
     */
    private void initParcel() {

        Intent parent = getIntent();

        processMode = parent.getIntExtra("process", -1);
        categoryId = parent.getLongExtra("catid", -1);
        secretId = parent.getLongExtra("secid", -1);

    }

    /**
     * Binds every view, builds the required-layout and all-inputs lists, and only then registers
     * the watchers on the bound inputs.
     */
    private void initViews() {

        rootLayout = findViewById(R.id.relay_cat_credit_card);

        cardIcon = findViewById(R.id.iv_cat_credit_card_icon);

        progressBar = findViewById(R.id.pb_cat_credit_card);

        titleInput = findViewById(R.id.tit_cat_credit_card_title);
        tagInput = findViewById(R.id.tit_cat_credit_card_tag);
        cardNoInput = findViewById(R.id.tit_cat_credit_card_no);
        cardHolderInput = findViewById(R.id.tit_cat_credit_card_holder);
        cardTypeInput = findViewById(R.id.tit_cat_credit_card_type);
        dateInput = findViewById(R.id.tit_cat_credit_card_date);
        cvvInput = findViewById(R.id.tit_cat_credit_card_cvv);
        pinInput = findViewById(R.id.tit_cat_credit_card_pin);
        bankInput = findViewById(R.id.tit_cat_credit_card_bank);
        noteInput = findViewById(R.id.tit_cat_credit_card_note);
        iconInput = findViewById(R.id.tit_cat_credit_card_icon);


        titleLayout = findViewById(R.id.til_cat_credit_card_title);

        textInputLayouts = new ArrayList<>();
        textInputLayouts.add(titleLayout);

        editTexts = new ArrayList<>();
        editTexts.add(titleInput);
        editTexts.add(tagInput);
        editTexts.add(cardNoInput);
        editTexts.add(cardHolderInput);
        editTexts.add(cardTypeInput);
        editTexts.add(dateInput);
        editTexts.add(cvvInput);
        editTexts.add(pinInput);
        editTexts.add(bankInput);
        editTexts.add(noteInput);
        editTexts.add(iconInput);

        addListeners();

    }

    /**
     * A null view returns without showing anything. The message text is centred after show, on the
     * view the snackbar already holds.
     */
    public static void setSnackBar(View screen, String message) {


        if (screen == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(screen, message, Snackbar.LENGTH_LONG);
        snackbar.show();

        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

    }

    /**
     * First recolours each required layout's hint: the error colour if its text is empty, dark
     * gray otherwise. For example, an empty title counts one empty field, shows the missing-data
     * snackbar and returns false without saving. Otherwise it stores the title, tag, encrypted
     * JSON and category id, then opens MainActivity when the insert gives an id. It returns true
     * only when the insert produced an id greater than -1.
     */
    public boolean insertCreditCard() {

        Secret newRecord = new Secret();
        long newId = -1;
        int emptyHintCount = 0;

        for (int i = 0; i < textInputLayouts.size(); i++) {
            if (textInputLayouts.get(i).getEditText().getText().toString().isEmpty()) {
                textInputLayouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                emptyHintCount++;
            } else {
                textInputLayouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }


        if (emptyHintCount > 0) {
            setSnackBar(this.rootLayout, getString(R.string.warn_missing_data));
        } else {

            try {

                newRecord.setSec_title(titleValue);
                newRecord.setSec_tag(tagValue);

                //generate jsonstring
                String encrypted_data = SecurityUtils.encryptBase64(generateJSON(catFields));

                // The stored data is the Base64 text from SecurityUtils.encryptBase64, taken over
                // the JSON built from the value strings.
                newRecord.setSec_data(encrypted_data);
                newRecord.setSec_catid(categoryId);

                // The insert returns the new row id; if it throws, newId stays -1 and the catch
                // picks the snackbar.
                newId = daoSession.getSecretDao().insert(newRecord);


                if (newId > -1) {
                    setSnackBar(this.rootLayout, getString(R.string.msg_new_record_success));
                    Intent openMainScreen = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(openMainScreen);
                }


            } catch (Exception ex) {

                // SQLite extended code 2067 is a unique-constraint violation, and 19 is the
                // general constraint code. The specific code is checked first. Any other error
                // shows the general error and the method returns false.
                if (ex.getMessage().contains("2067")) {
                    setSnackBar(this.rootLayout, getString(R.string.message_record_exists));
                } else if (ex.getMessage().contains("19")) {
                    setSnackBar(this.rootLayout, getString(R.string.title_exists_msg));
                } else {
                    setSnackBar(this.rootLayout, getString(R.string.error));
                }

            }
        }

        // It is false after a validation failure or any exception, since newId then keeps its
        // initial -1.
        return newId > -1;

    }

    /**
     * When the file does not exist, nothing changes and the previously shown icon stays.
     */
    public void loadImage(String pathname) {

        File imgFile = new File(pathname);

        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            cardIcon.setImageBitmap(myBitmap);
        }
    }

    /**
     * The order matters: initDB reads the ids set by initParcel and writes into the views and
     * watchers set up by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        logoutIfTokenMissing();

        initParcel();

        initViews();

        initDB();

    }

    /**
     * The menu is kept in a field because setViewMode and setInsertEditMode return early while it
     * is null. For any mode other than 1 or 2, all items stay as inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.credit_card_action_menu, menu);

        this.menu = menu;

        switch (processMode) {
            case 2:

                setViewMode();

                break;
            case 1:

                setInsertEditMode();

                break;
        }

        return true;
    }

    /**
     * Save and cancel are handled here, and every item, handled or not, is still passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_credit_card_save) {

            // The insert runs on the same thread between showing and hiding the bar.
            progressBar.setVisibility(View.VISIBLE);

            insertCreditCard();

            progressBar.setVisibility(View.GONE);
        }

        if (id == R.id.action_credit_card_cancel) {
            // Returns to the parent activity declared for this one, without saving.
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Each setText fires its watcher again. The card number comes before the type and icon here,
     * so the saved type and icon replace the ones its watcher derives.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        titleValue = savedInstanceState.getString("title");
        tagValue = savedInstanceState.getString("tag");
        cardNoValue = savedInstanceState.getString("card_no");
        cardHolderValue = savedInstanceState.getString("card_holder");
        cardTypeValue = savedInstanceState.getString("card_type");
        dateValue = savedInstanceState.getString("date");
        cvvValue = savedInstanceState.getString("cvv");
        pinValue = savedInstanceState.getString("pin");
        bankValue = savedInstanceState.getString("bank");
        iconValue = savedInstanceState.getString("icon");
        noteValue = savedInstanceState.getString("note");

        titleInput.setText(titleValue);
        tagInput.setText(tagValue);
        cardNoInput.setText(cardNoValue);
        cardHolderInput.setText(cardHolderValue);
        cardTypeInput.setText(cardTypeValue);
        dateInput.setText(dateValue);
        cvvInput.setText(cvvValue);
        pinInput.setText(pinValue);
        bankInput.setText(bankValue);
        iconInput.setText(iconValue);
        noteInput.setText(noteValue);


    }

    /**
     * Saves the value strings under the same keys that generateJSON uses.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", titleValue);
        outState.putString("tag", tagValue);
        outState.putString("card_no", cardNoValue);
        outState.putString("card_holder", cardHolderValue);
        outState.putString("card_type", cardTypeValue);
        outState.putString("date", dateValue);
        outState.putString("cvv", cvvValue);
        outState.putString("pin", pinValue);
        outState.putString("bank", bankValue);
        outState.putString("icon", iconValue);
        outState.putString("note", noteValue);


    }

    /**
     * Shows cancel and save, hides delete and edit, and makes every input enabled, focusable,
     * touch-focusable and cursor-visible.
     */
    public void setInsertEditMode() {

        if (menu == null) {
            return;
        }

        //tampilkan opsi menu insert mode
        menu.findItem(R.id.action_credit_card_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_credit_card_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_credit_card_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_credit_card_edit).setEnabled(false).setVisible(false);

        if (editTexts != null && editTexts.size() > 0) {


            try {
                for (int i = 0; i < editTexts.size(); i++) {

                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(true);
                    editTexts.get(i).setFocusableInTouchMode(true);
                    editTexts.get(i).setCursorVisible(true);

                }


            } catch (Exception ex) {
                // An exception while toggling is printed, and inputs after the failing one keep
                // their previous state.
                System.out.println(ex.getMessage());
            }


        } else {
            System.out.println("empty list!");
        }

    }

    /**
     * Shows delete and edit, hides save and cancel. The inputs stay enabled but lose focusability
     * and the cursor, so they display text without taking edits.
     */
    public void setViewMode() {

        if (menu == null) {
            return;
        }

        menu.findItem(R.id.action_credit_card_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_credit_card_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_credit_card_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_credit_card_cancel).setEnabled(false).setVisible(false);

        if (editTexts != null && editTexts.size() > 0) {

            for (int i = 0; i < editTexts.size(); i++) {

                editTexts.get(i).setEnabled(true);
                editTexts.get(i).setFocusable(false);
                editTexts.get(i).setCursorVisible(false);
            }
        }


    }


}
