/*
 * Shows and clears validation errors on a TextInputLayout after each edit of the watched field,
 * choosing the rule by the field's view id. The two login-password fields get a minimum-length
 * error while their trimmed text is empty; any other field only has its error and hint colour
 * adjusted, and only when its layout has errors enabled.
 */
package systems.dradera.bspassword;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MyTextWatcher implements TextWatcher {

    /**
     * Its id picks the switch case, and its text, not the Editable argument, is what gets checked.
     */
    TextInputEditText editText;
    TextInputLayout layout;
    Context context;

    public MyTextWatcher(Context context, TextInputEditText editText, TextInputLayout layout){
        this.context = context;
        this.editText = editText;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (editText.getId()){
            case  R.id.et_set_login1:{
                // Trimmed, so text of only spaces counts as empty; the message reads as the
                // warning, then 1, then the chars word and an exclamation mark.
                if(editText.getText().toString().trim().length() < 1){
                    layout.setError(new StringBuilder()
                            .append(context.getResources().getString(R.string.warn_min_pwd_length))
                            .append(" ")
                            .append(String.valueOf(1))
                            .append(" ")
                            .append(context.getResources().getString(R.string.chars))
                            .append("!")
                            .toString());
                }
                else {
                    // An empty string takes the shown error away once any non-space character is
                    // typed.
                    layout.setError("");
                }
                return;
            }
            case  R.id.et_set_login2:{
                if(editText.getText().toString().trim().length() < 1){
                    layout.setError(new StringBuilder()
                            .append(context.getResources().getString(R.string.warn_min_pwd_length))
                            .append(" ")
                            .append(String.valueOf(1))
                            .append(" ")
                            .append(context.getResources().getString(R.string.chars))
                            .append("!")
                            .toString());
                }
                else {
                    layout.setError("");
                }
                return;
            }
            default:{
                // Untrimmed length here: any text clears the error and sets the primary hint
                // colour, empty text sets the error colour, and disabled errors leave the layout
                // unchanged.
                if (layout.isErrorEnabled() && editText.getText().length() > 0) {
                    layout.setError(""); // Clears the error
                    layout.setDefaultHintTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary))); // Resets the hint's colour
                } else if (layout.isErrorEnabled() && editText.getText().length() == 0) {
                    layout.setDefaultHintTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorError)));
                }
            }
        }
    }
}
