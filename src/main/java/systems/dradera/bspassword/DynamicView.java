/*
 * Builds form widgets in code: a text label, and a single-line text input with an id. Each method
 * takes the Context to create its widget and returns it ready to be added to a layout.
 */
package systems.dradera.bspassword;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

public class DynamicView {

    public DynamicView(Context con) {

    }

    /**
     * Creates a label sized to its text at 16 sp with 20 px padding on every side, limited to 8
     * ems wide so that longer text wraps.
     */
    public  TextView fieldLabel(Context con, String lblText) {
        ViewGroup.LayoutParams lblLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        TextView tvLabel = new TextView(con);
        tvLabel.setLayoutParams(lblLP);
        tvLabel.setTextSize(16);
        tvLabel.setPadding(20,20,20,20);
        tvLabel.setText(lblText);
        tvLabel.setMaxEms(8);

        return tvLabel;
    }

    /**
     * Creates a plain text input that fills its parent's width; the given id lets callers find the
     * field again with findViewById and read its value.
     */
    public TextInputEditText fieldName(Context con, int viewId, String hint) {

        // LinearLayout parameters suit a LinearLayout parent and make the field span its full
        // width.
        LinearLayout.LayoutParams txtFieldLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextInputEditText etFieldName = new TextInputEditText(con);

        etFieldName.setInputType(InputType.TYPE_CLASS_TEXT);
        etFieldName.setId(viewId);

        etFieldName.setPadding(8, 8 , 8,8);
        etFieldName.setTextSize(16);
        etFieldName.setMinEms(2);
        etFieldName.setHint(hint);

        etFieldName.setLayoutParams(txtFieldLayout);

        return etFieldName;
    }
}
