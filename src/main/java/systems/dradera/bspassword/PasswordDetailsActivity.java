package systems.dradera.bspassword;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Browser;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.FieldModel;
import systems.dradera.bspassword.utils.CardUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class PasswordDetailsActivity extends BaseActivity {
    LinearLayout detailsLayout;
    GridLayout gridLayout;


    /**
     * title and tag are read from the fields named "title" and "tag" at save time. originalTitle
     * is the last saved title, which lets a save skip the uniqueness query when the title is
     * unchanged. iconFile starts as the "icon" entry of the stored data and can be replaced by a
     * card-type image name during a save.
     */
    String title, originalTitle, tag, iconName, secretTitle,secretTag, iconFile, secretData,categoryName,categoryFields;
    Long secretId;
    Serializable favorite;
    int categoryId;
    DaoSession daoSession;
    SecretDao secretDao;
    Secret secret;
    JSONObject dataObject;
    /**
     * Maps each data key to its last saved string value. jarrToMap fills it from the decoded data
     * and refills it after each successful save; isAnyFieldUpdated, updatedFields and
     * revertChanges all read it.
     */
    Map<String, String> valueMap;
    Dialog dialog;
    TextView dialogTitle, dialogMessage;
    Button positiveButton, negativeButton;
    /**
     * editFields, fieldLayouts and fieldNames must stay the same length, because entry i of each
     * describes the same field. genEdits appends to the fieldLayouts and fieldNames members but
     * builds editFields as a new list, which init then assigns here.
     */
    List<TextInputEditText> editFields;
    List<TextInputLayout> fieldLayouts;
    List<String> fieldNames;
    /**
     * The strength bar and label exist only when some field is password-type, and updateProgress
     * writes to both of them. If several such fields exist, each one creates a new pair and these
     * members keep the last.
     */
    ProgressBar strengthBar;
    TextView strengthText;
    int entropy, strengthColor;
    String strengthLabel;
    /**
     * True between the edit menu action and the next setViewMode. Field click listeners read it at
     * tap time, so the same tap either copies or opens a link, or does nothing while editing.
     */
    Boolean editMode = false;
    private Menu menu;
    int strengthLevel;
    /**
     * Holds the view under construction in genEdits. Its value changes on each key, so listeners
     * capture final local copies of it instead.
     */
    TextInputEditText currentEdit = null;
    Boolean passwordType = false;
    /**
     * Reset at the start of genEdits. It is then set from a password-type field's text, from the
     * field named "password" as it changes, and again at save.
     */
    String passwordValue = null;

    public PasswordDetailsActivity() {
    }

    /**
     * Gives every edit field a MyTextWatcher paired with the layout at the same index. This relies
     * on genEdits adding exactly one entry to both lists per key, and it must run after init has
     * assigned editFields. It returns at once when genEdits produced null.
     */
    private void addListeners() {

        if (editFields==null) return;
        MyTextWatcher myTextWatcher;
        for (int i = 0; i < editFields.size(); i++) {
            myTextWatcher = new MyTextWatcher(this,editFields.get(i),fieldLayouts.get(i));

            editFields.get(i).addTextChangedListener(myTextWatcher);

        }

    }

    /**
     * Counts records whose title equals the given one exactly and returns true when there is at
     * least one. The count includes the current record, which is why update_details calls this
     * only when the title differs from originalTitle.
     */
    private Boolean checkTitle(String Title) {
        Long counts = secretDao.queryBuilder().where(SecretDao.Properties.Sec_title.eq(Title)).count();
        if (counts==0L) {
            return false;
        } else {
            return true;
        }

    }

    // empties the clipboard after 60 seconds
    private void clearClipboard() {
        // The timer runs for 60000 ms and does nothing on its 1000 ms ticks. On finish it replaces
        // the primary clip with an empty plain-text clip, whatever the clipboard holds by then.
        // Each copy starts its own timer. For example, copies at 0 s and 30 s are both wiped at 60
        // s by the first timer, and the second timer clears the clipboard again at 90 s.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                android.content.ClipboardManager mClipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData mClip = ClipData.newPlainText("password", "");

                mClipboard.setPrimaryClip(mClip);
            }
        }.start();
    }

    /**
     * Creates the field views for every key in the "data" array of obj, adds them to gridLayout,
     * and returns the new edit fields in creation order. The same loop fills fieldNames and
     * fieldLayouts. Any JSONException makes it return null, but views already added to the grid
     * stay there.
     */
    private List<TextInputEditText> genEdits(JSONObject obj) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts 60 dp to pixels with rounding. At a density of 2.0 this gives 120 px, the fixed
        // height used for single-line fields.
        int px = (int) (60 * metrics.density + 0.5f);

        passwordValue = null;

        ViewGroup.LayoutParams layParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);

        List<TextInputEditText> editFields = new ArrayList<>();

        // A null object yields null, and init answers that with a toast.
        if (obj == null)
            return null;
        try {

            // Expects {"data":[{...}, ...]}. Every key of every object in the array becomes one
            // field, in the order the key iterator returns them.
            JSONArray dataArray = obj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject myObj = dataArray.getJSONObject(i);

                Iterator<String> iterator = myObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String fieldData = key + ":" + myObj.get(key).toString()+" isPassword: "+ isPassword(key);

                    // The name is appended first; the layout and edit field for this key are
                    // appended further down in the same iteration, so index i stays aligned across
                    // the three lists.
                    fieldNames.add(key);
                    TextInputLayout textInputLayout = new TextInputLayout(this);
                    textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_FILLED);
                    // Enabling errors on required fields reserves space for the error line;
                    // update_details clears it with setError("") once the field is filled.
                    if(isRequired(key)) {
                        textInputLayout.setErrorEnabled(true);
                    }
                    currentEdit = new TextInputEditText(textInputLayout.getContext());
                    currentEdit.setText(myObj.get(key).toString());
                    currentEdit.setHint(key);

                    // Kept final so the click listener below can decide between opening a link and
                    // copying text.
                    final Boolean webField = isWeb(key);
                    if (isWeb(key)) {
                        final TextInputEditText webEdit = currentEdit;
                        currentEdit.setLinksClickable(true);
                        currentEdit.setAutoLinkMask(Linkify.WEB_URLS);
                        currentEdit.setMovementMethod(LinkMovementMethod.getInstance());
                        Linkify.addLinks(currentEdit, Linkify.WEB_URLS);
                        // Re-applies web-URL links and blue link colour after every edit, so a
                        // typed URL becomes a link as well.
                        currentEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                Linkify.addLinks(s, Linkify.WEB_URLS);
                                webEdit.setLinkTextColor(Color.BLUE);
                            }
                        });

                    }

                    if (key.toLowerCase().equals(getString(R.string.field_icon).toLowerCase())) {
                        currentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    // The date, phone and number checks run in that order, and each sets the input
                    // type, so a later match wins. A field flagged as both date and phone ends up
                    // with the phone type.
                    if (isDate(key)) {
                        currentEdit.setInputType(InputType.TYPE_CLASS_DATETIME);

                    }
                    if (isPhone(key)) {
                        currentEdit.setInputType(InputType.TYPE_CLASS_PHONE);

                    }
                    if (isNumber(key)) {
                        // A numeric password gets the hidden number variation plus the layout's
                        // visibility toggle.
                        if (isPassword(key)) {
                            currentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            textInputLayout.setPasswordVisibilityToggleEnabled(true);
                        } else {
                            currentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                        }
                    }
                    // Text types apply only to fields that are not date, number or phone. Among
                    // them password comes first, then plain single-line text, then multi-line.
                    if (!isDate(key) && !isNumber(key) && !isPhone(key)) {
                        if (isPassword(key)) {
                            currentEdit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            textInputLayout.setPasswordVisibilityToggleEnabled(true);
                        } else if (!isMultiline(key)) {
                            currentEdit.setInputType(InputType.TYPE_CLASS_TEXT);

                        } else if (isMultiline(key)) {

                            // A multi-line field gets a wrap-content height instead of the fixed
                            // 60 dp height.
                            layParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            currentEdit.setGravity(Gravity.LEFT | Gravity.TOP);
                            currentEdit.setEms(10);

                            currentEdit.setSingleLine(false);

                            // Keeps the Enter key from triggering an editor action, so it inserts
                            // a newline in the multi-line text.
                            currentEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                            currentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            currentEdit.setVerticalScrollBarEnabled(true);
                            currentEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
                            currentEdit.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

                        }
                    }
                    textInputLayout.setLayoutParams(layParams);
                    // Every field stays enabled in both modes. setViewMode and setEditMode tell
                    // the modes apart through focusability, which is what lets a tap in view mode
                    // reach the click listener.
                    currentEdit.setEnabled(true);

                    final TextInputEditText currentEdit1 = currentEdit;
                    currentEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Web fields open their text as a URI in a browser, in view mode
                            // only. EXTRA_APPLICATION_ID tags the browser request with this
                            // package. Any failure to start, such as no app for the URI, is
                            // swallowed.
                            if (webField && !editMode) {
                                Uri uri = Uri.parse(currentEdit1.getText().toString());
                                Context context = getApplicationContext();
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            } else {
                                // For a non-web field, text is copied only in view mode. Empty
                                // fields, and any tap made while editing, do nothing here.
                                if (currentEdit1.getText().length()>0) {
                                    if (!editMode) {
                                        copyToClipboard(currentEdit1.getText().toString());
                                        Toast.makeText(getApplicationContext(), getString(R.string.msg_copy_clipboard), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        }
                    });

                    // This add, together with the editFields add below and the fieldNames add
                    // above, keeps the three lists aligned.
                    fieldLayouts.add(textInputLayout);
                    currentEdit.setTextColor(getResources().getColor(R.color.colorBlack));
                    currentEdit.setWidth(150);
                    textInputLayout.addView(currentEdit);

                    gridLayout.addView(textInputLayout);
                    editFields.add(currentEdit);
                    // Overwritten for every key, so after the loop it reflects only the last
                    // field.
                    passwordType = isPasswordType(key);

                    // The bar and its label are added to the grid directly after the password-type
                    // field.
                    if (passwordType) {
                        passwordValue = currentEdit.getText().toString();
                        strengthBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                        GridLayout.LayoutParams prgParam = new GridLayout.LayoutParams();
                        prgParam.width = GridLayout.LayoutParams.MATCH_PARENT;
                        // A height of 20 in raw pixels, not dp.
                        prgParam.height = 20;
                        prgParam.setGravity(Gravity.CENTER_HORIZONTAL);
                        strengthBar.setLayoutParams(prgParam);
                        gridLayout.addView(strengthBar);

                        GridLayout.LayoutParams strlayParams = new GridLayout.LayoutParams();
                        strlayParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                        strlayParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                        strlayParams.setGravity(Gravity.CENTER_HORIZONTAL);
                        strengthText = new TextView(this);
                        strengthText.setLayoutParams(strlayParams);
                        gridLayout.addView(strengthText);
                        currentEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // On any change, this looks for the first field named exactly
                                // "password" that is also password-type and stores its trimmed
                                // text. With no such field, passwordValue keeps its earlier value.
                                // matches with this literal amounts to a whole-string comparison.
                                for (int i = 0; i < fieldNames.size(); i++) {
                                    if (fieldNames.get(i).matches("password")) {
                                        if (isPasswordType(fieldNames.get(i))) {
                                            passwordValue = PasswordDetailsActivity.this.editFields.get(i).getText().toString().trim();
                                            return;
                                        }
                                    }
                                }

                            }


                            @Override
                            public void afterTextChanged(Editable s) {

                               // Runs after onTextChanged, so the bar is updated with the value
                               // just read.
                               updateProgress(passwordValue);
                            }
                        });
                        // Shows the stored password's strength as soon as the field is built.
                        if (passwordValue != null) {
                            updateProgress(passwordValue);
                        }
                    }

                }
            }
            return editFields;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Snapshots the title, loads valueMap from the decoded data, and builds the field views. It
     * must run after initParcel, which sets secretData and categoryFields, and after initViews,
     * which creates the lists genEdits appends to.
     */
    private void init() {
        new DynamicView(PasswordDetailsActivity.this);
        valueMap = new HashMap<>();

        // A JSON failure is ignored here. If the data cannot be parsed, dataObject stays null,
        // genEdits returns null, and the toast below appears.
        try {
            originalTitle = secretTitle;
            dataObject = new JSONObject(secretData);
            jarrToMap(dataObject.getJSONArray("data"));

        } catch (JSONException e) {

        }

        // Replaces the empty list that initViews created with the fields genEdits built.
        editFields = genEdits(dataObject);
        if (editFields == null) {
            Toast.makeText(this,"null ets!",Toast.LENGTH_SHORT).show();
        }
        return;
    }

    /**
     * Loads the record for secretId through the application's DAO session. On any exception it
     * prints the stack and returns, leaving secret unset; initParcel reads secret immediately
     * afterwards.
     */
    private void initDB() {
        try {
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();
            secret = secretDao.load(secretId);
        } catch (Exception e) {
            e.getStackTrace();
            return;
        }
    }

    /**
     * Builds one reusable confirmation dialog. The delete action sets its title, message and
     * button listeners again each time it is opened.
     */
    private void initDialog() {
        dialog = new Dialog(this);

        dialog.setContentView(R.layout.widget_dialog);
        dialogTitle = dialog.findViewById(R.id.tv_dialog_title);
        dialogMessage = dialog.findViewById(R.id.tv_dialog);
        positiveButton = dialog.findViewById(R.id.btn_dialog_positive);
        negativeButton = dialog.findViewById(R.id.btn_dialog_negative);
    }

    /**
     * Reads the record id from the "secid" extra, defaulting to -1, then copies title, tag, data
     * and category details out of the loaded record. Invalid data JSON makes this throw
     * JSONException, which onCreate prints before continuing with setup.
     */
    private void initParcel() throws UnsupportedEncodingException, JSONException {
        secretId = getIntent().getLongExtra("secid", -1);

        initDB();

        secretTitle = secret.getSec_title();
        secretTag = secret.getSec_tag();
        secretData = secret.getSec_data();

        categoryId = Integer.valueOf(secret.getSec_catid().intValue());
        categoryName = secret.getCategory().getCat_category();
        categoryFields = secret.getCategory().getCat_fields();

        String augmented_data = "received mdata:" + secretData;
        // stored data may be base64 encoded
        if ((secretData!=null && !secretData.isEmpty())) {
            if (SecurityUtils.isBase64Encoded(secretData)) {
                augmented_data = "encoded mdata:" + secretData;
                secretData = SecurityUtils.decryptBase64(secretData);
                augmented_data = "decoded mdata:" + secretData;
            }

        }

        // Takes the value stored under "icon" in the data array as the starting icon file name.
        String field = "icon";
        JSONObject jObject = new JSONObject(secretData);
        JSONArray aJsonArray = jObject.getJSONArray("data");
        iconFile = MyJsonUtils.parseDataFromJSONArray(aJsonArray, field);
        augmented_data = "sec id:" + secretId;
        augmented_data += "title:" + secretTitle;
        augmented_data += "tag:" + secretTag;
        augmented_data += "icon file:" + iconFile;
        augmented_data += "is favorite:" + favorite;
        augmented_data += "data:" + secretData;
        augmented_data += "category id:" + categoryId;
        augmented_data += "category name:" + categoryName;
        augmented_data += "category fields:" + categoryFields;
    }

    /**
     * Must run after setContentView and before init, because genEdits adds views to gridLayout and
     * appends to the lists created here.
     */
    private void initViews() {
        detailsLayout = findViewById(R.id.linlay_password_details);
        gridLayout = findViewById(R.id.gridlay_pwd_details);
        editFields = new ArrayList<>();
        fieldNames = new ArrayList<>();
        fieldLayouts = new ArrayList<>();
    }

    /**
     * Parses the category field definitions and returns true when a definition's name matches
     * fieldName case-insensitively and its date flag is set. The lowered fieldName is used as a
     * regular expression over the whole definition name: plain names compare as equal, while
     * characters such as '.' keep their regex meaning. An empty definition list shows a toast. Any
     * exception, including a parse failure, is printed and gives false.
     */
    private Boolean isDate(String fieldName) {
        Boolean dateField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);


            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);

            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIsDate();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        dateField = true;
                        break;
                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, "no category fields!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateField;
    }

    /**
     * Same lookup as isDate, using the multi-line flag.
     */
    private Boolean isMultiline(String fieldName) {
        Boolean multiLine = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);

            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIsMultiLine();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        multiLine = true;
                        break;
                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, "no category fields!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiLine;
    }

    /**
     * Same lookup as isDate, using the number flag.
     */
    private Boolean isNumber(String fieldName) {
        Boolean nField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);

            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIsNumber();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        nField = true;
                        break;
                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, "no category fields!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nField;
    }

    /**
     * Same lookup as isDate, using the password flag. It keeps scanning after a match, which does
     * not change the result, and its empty-list toast uses a string resource.
     */
    private Boolean isPassword(String fieldName) {
        Boolean passwordField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {
            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);

            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIspwd();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        passwordField = true;
                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, getString(R.string.warn_no_category_fields), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();


        }


        return passwordField;
    }

    /**
     * Counts the definitions that match by name and carry the password-type flag, and returns true
     * when the count is above zero. This flag decides whether a field gets the strength bar; the
     * separate password flag from isPassword decides masking.
     */
    private Boolean isPasswordType(String fieldName) {
        Boolean passwordTypeField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();

        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);


            if (fieldList != null && fieldList.size() != 0) {
                int pwdcount=0;
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIspwdType();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        pwdcount++;
                    }
                }
                passwordTypeField = pwdcount>0;

            } else {
                Toast.makeText(PasswordDetailsActivity.this, getString(R.string.warn_no_category_fields), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passwordTypeField;
    }

    /**
     * Same lookup as isDate, using the phone flag.
     */
    private Boolean isPhone(String fieldName) {
        Boolean phoneField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);


            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIsPhone();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        phoneField = true;
                        break;

                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, "no category fields!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneField;
    }

    /**
     * Same lookup as isDate, using the required flag. update_details calls this for every field on
     * each save.
     */
    private Boolean isRequired(String fieldName) {

        Boolean reqField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);


            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIsrequired();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        reqField = true;
                        break;

                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, "no category fields!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reqField;
    }

    /**
     * Same lookup as isDate, using the web flag.
     */
    private Boolean isWeb(String fieldName) {
        Boolean webField = false;
        String strFields = categoryFields;
        Gson gson = new Gson();
        try {

            FieldModel[] fields = gson.fromJson(strFields, FieldModel[].class);

            List<FieldModel> fieldList;
            fieldList = Arrays.asList(fields);


            if (fieldList != null && fieldList.size() != 0) {
                for (FieldModel field : fieldList) {
                    String fname = field.getFname();
                    Boolean isdata = field.getIsweb();

                    if (fname.toLowerCase().matches(fieldName.toLowerCase()) && isdata) {
                        webField = true;
                        break;
                    }
                }
            } else {
                Toast.makeText(PasswordDetailsActivity.this, "no category fields!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webField;
    }

    /**
     * Shows a long snackbar on the given view, then centres its text view after show has been
     * called.
     */
    public static void setSnackBar(View snackBarView, String snackBarText) {
        Snackbar pwdCopied = Snackbar.make(snackBarView, snackBarText, Snackbar.LENGTH_LONG);

        pwdCopied.show();
        View mView = pwdCopied.getView();
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Merges every key and value of every object in the array into the shared valueMap and returns
     * that same map. The map is not cleared first, so a later object's key overwrites an earlier
     * one with the same name, and keys missing from newer data keep their old values.
     */
    public Map<String, String> jarrToMap(JSONArray inputArray) throws JSONException {

        for (int i = 0; i < inputArray.length(); i++) {
            JSONObject myObj = inputArray.getJSONObject(i);

            Iterator<String> iterator = myObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = myObj.get(key).toString();
                valueMap.put(key, value);

            }
        }
        valueMap.toString();
        return valueMap;
    }


    /**
     * Every copy uses the clip label "password", whichever field it came from, and schedules the
     * 60-second clear.
     */
    public void copyToClipboard(String text) {

        android.content.ClipboardManager mClipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData mClip = ClipData.newPlainText("password", text);
        mClipboard.setPrimaryClip(mClip);
        clearClipboard();
    }

    /**
     * Looks up a drawable by name in this package; Resources.getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    public int getImageResource(String imageName) {

        return getResources().getIdentifier(imageName, "drawable", getPackageName());
    }

    /**
     * Compares each field's current text with its saved value exactly, without trimming. For
     * example, a saved "abc" against a typed "abc " counts as changed. Each field name must have a
     * valueMap entry, because toString is called on the lookup result.
     */
    public Boolean isAnyFieldUpdated() {
        int count = 0;
        Boolean changeDetected = false;

        for (int i = 0; i < fieldNames.size(); i++) {
            String field = editFields.get(i).getText().toString();
            String mapValue = valueMap.get(fieldNames.get(i)).toString();
            if (!field.equals(mapValue)) {
                count += 1;
            }
        }
        if (count > 0) changeDetected = true;
        return changeDetected;
    }

    /**
     * Leaves empty text untouched. Otherwise it linkifies a copy of the text and sets it back with
     * a fixed suffix appended. This changes the field's text, and update_details reads that text
     * afterwards.
     */
    public void makeEditTextClickable(EditText editText) {

        if (editText.getText().toString().isEmpty()) return;
        editText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString ss = new SpannableString(editText.getText());
        Linkify.addLinks(ss, Linkify.WEB_URLS);
        editText.setText(TextUtils.concat(ss, "\u200b"));

    }

    /**
     * The order matters. The layout must be set before initViews finds its views; initParcel
     * supplies the data and category fields that init and setupToolBar read; addListeners needs
     * the fields that init builds. Exceptions from initParcel are printed and setup continues.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_details);
        logoutIfTokenMissing();
        try {
            initParcel();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews();
        init();
        setupToolBar();
        initDialog();
        addListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.password_details_menu, menu);
        // setEditMode and setViewMode both use the stored menu, so neither can run before this
        // method has run.
        this.menu = menu;
        setViewMode();
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Enters edit mode. The flag is set before setEditMode, which leaves it unchanged.
        if (id == R.id.action_pwd_details_edit) {

            editMode = true;
            setEditMode();
        }
        if (id == R.id.action_pwd_details_save) {
            // A save with no changes just returns to view mode. Otherwise update_details decides;
            // it stays in edit mode whenever it does not save.
            if (!isAnyFieldUpdated()) {
                Toast.makeText(this, R.string.no_updated_field, Toast.LENGTH_SHORT).show();
                setViewMode();
            } else {
                try {
                    update_details();
                } catch (Exception e) {
                    e.getMessage().toString();
                }
            }


        }
        // Restores the changed fields first, then leaves edit mode.
        if (id == R.id.action_pwd_details_cancel) {
            revertChanges();
            setViewMode();
        }
        if (id == R.id.action_pwd_details_delete) {
            dialogTitle.setText(getResources().getString(R.string.confirm_delete_title));
            dialogMessage.setText(getResources().getString(R.string.confirm_delete_dialog));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //agressive deletion without any checks for record counts
                    if (v.isEnabled() && secretId>-1) {
                        boolean deleted = false;
                        try {
                            //delete record
                            daoSession.queryBuilder(Secret.class).where(SecretDao.Properties.Id.eq(secretId)).
                                    buildDelete().executeDeleteWithoutDetachingEntities();
                            // Drops the entities the DAO holds in memory, since the delete above
                            // ran without detaching them.
                            secretDao.detachAll();
                            deleted = true;
                        } catch (Exception e) {
                            Toast.makeText(PasswordDetailsActivity.this, getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            // The dialog closes either way; only after a delete does auto-backup
                            // run if enabled and MainActivity open in place of this screen.
                            dialog.dismiss();
                            if (!deleted) {
                                return;
                            }
                            //auto backup when required
                            if (Utils.getBooleanPref("activateAutoBackup")) {
                                BackupUtils backupUtils = new BackupUtils();
                                try {
                                    backupUtils.autoBackup(PasswordDetailsActivity.this);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // After a successful delete, opens MainActivity and finishes this
                            // screen.
                            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                           startActivity(resultIntent);
                            finish();
                        }

                    } else {
                        Toast.makeText(PasswordDetailsActivity.this, "cannot find the record index!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the saved value back into every changed field. For example, a field saved as "bob"
     * and edited to "bobby" becomes "bob" again. The icon field is set to an empty string instead
     * of its saved value. The toast is shown whenever the map is non-null, even if nothing
     * changed, and exceptions are swallowed.
     */
    public void revertChanges() {
        String value;

        // Only fields whose text differs from the stored value are restored.
        Map<TextInputEditText, String> updatesMap = updatedFields();
        try {
            if (updatesMap != null) {
                if (updatesMap.size() > 0) {
                    Iterator<Map.Entry<TextInputEditText, String>> myIter = updatesMap.entrySet().iterator();
                    while (myIter.hasNext()) {
                        Map.Entry<TextInputEditText, String> myEntry = myIter.next();
                        TextInputEditText myField = myEntry.getKey();
                        value = myEntry.getValue();

                        if (myField.getHint().toString().toLowerCase().equals("icon")) {
                            value = "";
                        }
                        myField.setText(value);


                    }
                }
                Toast.makeText(PasswordDetailsActivity.this, getResources().getString(R.string.msg_changes_reverted), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }


    }

    /**
     * Shows Save and Cancel, hides Edit and Delete, and makes every field focusable with a visible
     * cursor so it can be typed into. The website field's links stop being clickable, so a tap
     * positions the cursor instead of following the link.
     */
    public void setEditMode() {
        menu.findItem(R.id.action_pwd_details_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_pwd_details_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_pwd_details_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_pwd_details_edit).setEnabled(false).setVisible(false);

        if (editFields != null && editFields.size()>0) {
            try {
                for (int i = 0; i < editFields.size(); i++) {
                    editFields.get(i).setEnabled(true);
                    editFields.get(i).setFocusable(true);
                    editFields.get(i).setFocusableInTouchMode(true);
                    editFields.get(i).setCursorVisible(true);
                    if (fieldNames.get(i).toLowerCase().matches(getString(R.string.field_website).toLowerCase())) {
                        editFields.get(i).setLinksClickable(false);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else {System.out.println("empty list!");}


    }

    /**
     * Clears editMode and restores the view-mode menu. Fields stay enabled but lose focus and
     * cursor, so a tap goes to the click listener that copies or opens a link.
     */
    public void setViewMode() {
        editMode = false;
        menu.findItem(R.id.action_pwd_details_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_pwd_details_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_pwd_details_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_pwd_details_cancel).setEnabled(false).setVisible(false);
        if (editFields != null && editFields.size()>0) {
            for (int i = 0; i < editFields.size(); i++) {
                editFields.get(i).setEnabled(true);
                editFields.get(i).setFocusable(false);
                editFields.get(i).setCursorVisible(false);
            }
        } else {System.out.println("empty list!");}
    }

    /**
     * Uses the text before the first space of the title, or of the default title when the record's
     * title is empty. For example, "Home Wifi" shows as "Home".
     */
    public void setupToolBar() {
        String defTitle = getString(R.string.title_details);
        String keyTitle = !secretTitle.isEmpty() ? secretTitle : defTitle;
        keyTitle = keyTitle.split(" ")[0];

        //set title for toolbar
        getSupportActionBar().setTitle(keyTitle);
    }

    /**
     * Copies the top-level keys of a single object into the shared valueMap as strings and returns
     * that map.
     */
    public Map<String, String> toMap(JSONObject object) throws JSONException {

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            String value = object.getString(key);
            valueMap.put(key, value);
        }
        return valueMap;
    }

    /**
     * Measures the password's entropy with PasswordEvaluation, maps it to a level through
     * SecurityUtils, and shows a colour, label and bit count. When setDictionary() returns an
     * empty result, it warns and leaves the bar as it was.
     */
    public void updateProgress(String textValue) {
        PasswordEvaluation pf = new PasswordEvaluation();


        if (pf.setDictionary().isEmpty()) {
            Toast.makeText(PasswordDetailsActivity.this, getResources().getString(R.string.warn_dictionary_not_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        entropy = pf.getPasswordEntropy(textValue);

        strengthLevel = SecurityUtils.getStrengthLevel(entropy);

        // Levels 0 to 100 in steps of 20 choose a colour and label, with 0 and 20 sharing the
        // weakest. Any other value keeps the previous colour and label.
        switch (strengthLevel) {
            case 0:
            case 20:
                strengthColor = getResources().getColor(R.color.colorRed);
                strengthLabel = getResources().getString(R.string.very_weak);
                break;
            case 40:
                strengthColor = getResources().getColor(R.color.colorOrange);
                strengthLabel = getResources().getString(R.string.weak);
                break;
            case 60:
                strengthColor = getResources().getColor(R.color.colorYellow);
                strengthLabel = getResources().getString(R.string.medium);
                break;
            case 80:
                strengthColor = getResources().getColor(R.color.colorGround);
                strengthLabel = getResources().getString(R.string.strong);
                break;
            case 100:
                strengthColor = getResources().getColor(R.color.colorGreen);
                strengthLabel = getResources().getString(R.string.very_strong);
                break;
        }

        strengthBar.getProgressDrawable().setColorFilter(strengthColor, PorterDuff.Mode.SRC_IN);
        strengthBar.setProgress(strengthLevel);
        // Math.ceil returns a double, so an entropy of 42 is shown as "42.0 bits" after the label.
        strengthText.setText(strengthLabel + " (" + String.valueOf(Math.ceil(entropy)) + " bits)");
    }

    /**
     * Validates, rebuilds and stores the record's data from the current field texts, then
     * refreshes the saved-state snapshot. Any return before the update leaves the record untouched
     * and the screen in edit mode.
     */
    public void update_details() {
        //check required fields here
        int requiredFields = 0;

        // Counts required fields left empty. Fields that pass get their error cleared; this loop
        // sets no error on the fields that fail.
        for (int i = 0; i < fieldNames.size(); i++) {
            String augmented_error = "field name:" + fieldNames.get(i) + "->" + isRequired(fieldNames.get(i));
            if (isRequired(fieldNames.get(i)) && editFields.get(i).getText().toString().isEmpty()) {
                requiredFields += 1;
            } else {
                fieldLayouts.get(i).setError("");
            }
        }
        System.out.println("not filled field count:" + requiredFields);
        // For example, two empty required fields produce the snackbar text followed by ": 2
        // field(s)", and nothing is saved.
        if (requiredFields > 0) {
            setSnackBar(detailsLayout, getResources().getString(R.string.snackbar_required_field_err) + ": " + ((Integer) requiredFields).toString()+ " field(s)");
            return;
        }
        // All fields go into a single object wrapped as {"data":[{...}]}, in fieldNames order, so
        // data that was spread over several objects is saved as one.
        JSONArray jsonarray = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        for (int i = 0; i < fieldNames.size(); i++) {
            // check if field is "title"
            if (fieldNames.get(i).matches("title")) {
                title = editFields.get(i).getText().toString().trim();
            } else if (fieldNames.get(i).matches("tag")) {
                tag = editFields.get(i).getText().toString().trim();
            } else if (fieldNames.get(i).matches("password")) {
                passwordValue = editFields.get(i).getText().toString().trim();
            }
            // iconName starts from the current iconFile, or "" when there is none. Only the
            // card-number field can change it: a card type of "Visa" gives "/visa.png", "none"
            // gives "", and an empty type leaves it unchanged. A change is stored in iconFile, so
            // later iterations see it. An icon field placed before the card-number field therefore
            // receives the older name on this save.
            String fileName = iconFile;
            if (fileName == null) {
                iconName = "";
                fileName = "";
            } else {
                iconName = iconFile;

            }
            if (fieldNames.get(i).equals(getString(R.string.field_card_no).toLowerCase())) {
                String cardType = CardUtils.getCardType(editFields.get(i).getText().toString());
                if (!cardType.isEmpty() && !(cardType.toLowerCase().equals("none"))) {
                    fileName = "/" + cardType.toLowerCase() + ".png";
                } else if (cardType.toLowerCase().equals("none")) {
                    fileName = "";
                }
            }
            if (!iconName.equals(fileName)) {
                iconName = fileName;
                iconFile = iconName;

            }
            if (fieldNames.get(i).equals(getString(R.string.field_website))) {
                makeEditTextClickable(editFields.get(i));
            }

            // Writes the chosen icon name into the icon field before that field's text is put into
            // the JSON below.
            if (fieldNames.get(i).equals(getString(R.string.field_icon).toLowerCase())) {
                editFields.get(i).setText(iconName);
            }



            try {
                jsonObj.put(fieldNames.get(i), editFields.get(i).getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        jsonarray.put(jsonObj);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("data", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int recordsUpdated = 0;

        try { //update record in database
            System.out.println("field_title:"+title);
            // A title that differs from the last saved one must not already belong to another
            // record. A return here also runs the finally block with recordsUpdated still 0.
            if (!title.equals(originalTitle)){ // not the same title for update

                if (checkTitle(title)) {
                    Toast.makeText(this, getResources().getString(R.string.title_exists_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //encrypt Data
            secret.setSec_title(title);
            secret.setSec_tag(tag);
            // The data string goes through SecurityUtils.encryptBase64 before it is stored;
            // initParcel reverses this through decryptBase64 when the stored value passes
            // isBase64Encoded.
            secret.setSec_data(SecurityUtils.encryptBase64(dataObj.toString()) );
            secretDao.update(secret);

            // Refreshes originalTitle and valueMap so that later change checks and reverts compare
            // against what was just saved.
            originalTitle = title;
            JSONArray dataArray = new JSONObject(dataObj.toString()).getJSONArray("data");
            jarrToMap(dataArray);
            recordsUpdated=1;
            setSnackBar(gridLayout, getResources().getString(R.string.snackbar_update_success));
            if (strengthBar != null) {
                if (passwordValue != null) {

                    updateProgress(passwordValue);
                }
            }

        } catch (Exception e) {
            String errorDetails = "";
            // The exception message is tested for "2067" first and then "19"; each match shows its
            // own stored message, and any other message is shown together with the field data.
            if (e.getMessage().contains("2067")) {
               errorDetails = getResources().getString(R.string.message_record_exists);
                Toast.makeText(PasswordDetailsActivity.this, errorDetails, Toast.LENGTH_SHORT).show();
            } else if (e.getMessage().contains("19")) {
                errorDetails = getResources().getString(R.string.title_exists_msg);

                Toast.makeText(PasswordDetailsActivity.this, getResources().getString(R.string.title_exists_msg), Toast.LENGTH_SHORT).show();
            } else {
                errorDetails = "update error:"+e.getMessage()+" -> field data:"+dataObj.toString();
                Toast.makeText(PasswordDetailsActivity.this, e.getMessage() + " data:"+dataObj.toString(), Toast.LENGTH_LONG).show();
            }
            recordsUpdated = -1;

        } finally {
            // backup and view mode only after a successful update
            if (recordsUpdated <= 0) {
                return;
            }
            //auto backup when required
            if (Utils.getBooleanPref("activateAutoBackup")) {

                BackupUtils backupUtils = new BackupUtils();
                try {
                    backupUtils.autoBackup(PasswordDetailsActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setViewMode();
        }
    }

    /**
     * Maps each changed input to its stored value, by an exact text comparison as in
     * isAnyFieldUpdated, so "a-b" and "ab" count as changed.
     */
    public Map<TextInputEditText, String> updatedFields() {
        TextInputEditText field;
        Map<TextInputEditText, String> updatedFields = new HashMap();

        for (int i = 0; i < fieldNames.size(); i++) {
            field = editFields.get(i);
            String currentField = field.getText().toString();
            String mapValue = valueMap.get(fieldNames.get(i)).toString();
            if (!currentField.equals(mapValue)) {
                // The value stored is the saved text, keyed by the field view, which is what
                // revertChanges writes back.
                updatedFields.put(field, valueMap.get(fieldNames.get(i)));

            }
        }
        return updatedFields;
    }

}
