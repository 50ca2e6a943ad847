/*
 * Builds an entry form from a category's field list passed as JSON in the Intent, then checks and
 * stores what the user typed as an encrypted Secret. initFields must run before saveSecret: it
 * fills fields and fieldInputs in the same order, so index i of one matches index i of the other.
 * On save, the inputs become a JSON object keyed by lowercased field name, wrapped as
 * {"data":[values]}, encrypted to Base64 and inserted with the category id. Success opens
 * MainActivity and closes this screen; a blank required value or a database error leaves the form
 * open with a snackbar.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.models.FieldModel;

/**
 * Second step of NewPasswordIconActivity: shows one input per field of the category, filled with
 * the title, tag, website and icon it was given, and saves them as a new secret.
 */
public class NewPasswordActivity extends BaseActivity {

    LinearLayout fieldsLayout;
    FieldModel[] fields;
    List<TextInputEditText> fieldInputs = new ArrayList<>();
    /**
     * -1 when the Intent has no "catid"; saved on the secret as it is.
     */
    long catId;

    /**
     * Compares an already-lowercased field name with the lowercased localized names of title, tag,
     * website and icon, and returns the matching Intent extra; any other field gets null.
     */
    private String givenValue(String key) {
        if (key.equals(getString(R.string.title).toLowerCase())) return getIntent().getStringExtra("title");
        if (key.equals(getString(R.string.tag).toLowerCase())) return getIntent().getStringExtra("tag");
        if (key.equals(getString(R.string.field_website).toLowerCase())) return getIntent().getStringExtra("web");
        if (key.equals(getString(R.string.field_icon).toLowerCase())) return getIntent().getStringExtra("icon");
        return null;
    }

    private void initFields() {
        DynamicView dynamicView = new DynamicView(this);
        // The order of the JSON array sets both the order of the inputs on screen and the order in
        // which saveSecret checks them.
        fields = new Gson().fromJson(getIntent().getStringExtra("catFields"), FieldModel[].class);
        for (FieldModel field : fields) {
            TextInputEditText input = dynamicView.fieldName(this, View.generateViewId(), field.getFname());
            // Password fields get masked text input; other fields keep the default input type.
            if (field.getIspwd()) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Lowercased so the lookup does not depend on how the category spells the field name.
            input.setText(givenValue(field.getFname().toLowerCase()));
            fieldsLayout.addView(dynamicView.fieldLabel(this, field.getFname()));
            fieldsLayout.addView(input);
            fieldInputs.add(input);
        }
    }

    private void saveSecret() {
        JSONObject values = new JSONObject();
        Secret secret = new Secret();
        try {
            // Stops at the first required field left blank: it marks that input, shows a snackbar
            // and returns without inserting anything.
            for (int i = 0; i < fields.length; i++) {
                String key = fields[i].getFname().toLowerCase();
                // Trimmed, so a value of only spaces counts as empty for the required check and is
                // stored as "".
                String value = fieldInputs.get(i).getText().toString().trim();
                if (fields[i].getIsrequired() && value.isEmpty()) {
                    fieldInputs.get(i).setError(getString(R.string.warn_missing_data));
                    setSnackBar(fieldsLayout, getString(R.string.warn_missing_data));
                    return;
                }
                values.put(key, value);
            }
            // getString throws if no field is named like the title resource, which lands in the
            // catch below; the tag is optional, and optString gives "" when it is absent.
            secret.setSec_title(values.getString(getString(R.string.title).toLowerCase()));
            secret.setSec_tag(values.optString(getString(R.string.tag).toLowerCase()));
            // For fields Title and Password this gives {"data":[{"title":"Mail","password":"x"}]}
            // before encryption.
            JSONObject data = new JSONObject().put("data", new JSONArray().put(values));
            secret.setSec_data(SecurityUtils.encryptBase64(data.toString()));
            secret.setSec_catid(catId);
            ((MyApp) getApplication()).getDaoSession().getSecretDao().insert(secret);
        } catch (Exception e) {
            // SQLite reports a title that is taken as a UNIQUE violation, extended code 2067.
            setSnackBar(fieldsLayout, getString(String.valueOf(e.getMessage()).contains("2067")
                    ? R.string.title_exists_msg : R.string.err_db_not_available));
            return;
        }
        // Reached only after the insert succeeded.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        logoutIfTokenMissing();

        catId = getIntent().getLongExtra("catid", -1);
        getSupportActionBar().setTitle(getString(R.string.word_new) + " " + getIntent().getStringExtra("catName"));
        fieldsLayout = findViewById(R.id.linlay_new_pwd);
        initFields();

        Button saveButton = findViewById(R.id.btn_new_pwd_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSecret();
            }
        });
    }
}
