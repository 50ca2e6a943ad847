/*
 * Binds one Secret to a list row, showing its title, its tag and a drawable looked up by name. A
 * long press on the row opens a contextual action bar. mActionMode is the shared state: the
 * long-click listener starts a mode only while it is null, and the callback clears it when the
 * mode is destroyed. At most one mode is therefore open per holder.
 */
package systems.dradera.bspassword;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import systems.dradera.bspassword.db.Secret;

public class SecretsViewHolder extends RecyclerView.ViewHolder {
    private TextView tv_record_name, tv_record_tag;
    private CardView cv_widget_main;
    private ImageView iv_icon;
    private Context context;
    private ImageView iv_info;

    /**
     * Inflates the contextual menu and titles it. The only handled item is delete, which shows a
     * toast and closes the mode.
     */
    private ActionMode.Callback mActionModeCallBack = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.main_contextual_action_menu, menu);
            mode.setTitle("Choose your action");

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_main_ctx_delete) {
                Toast.makeText(context, "delete the record", Toast.LENGTH_SHORT).show();
                mode.finish();
                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };

    private ActionMode mActionMode;

    public SecretsViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;

        this.tv_record_name = itemView.findViewById(R.id.tv_widget_main_acc_title);
        this.tv_record_tag = itemView.findViewById(R.id.tv_widget_main_tag);
        this.iv_icon = itemView.findViewById(R.id.iv_widget_main_icon);

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mActionMode != null) {
                    return false;
                }

                // The row view's context must be an AppCompatActivity for this cast to succeed.
                mActionMode = ((AppCompatActivity) v.getContext()).startSupportActionMode(mActionModeCallBack);

                return true;
            }
        });
    }

    /**
     * pos is not read, and icon is a drawable resource name.
     */
    public void setData(Secret secret, String icon, int pos) {
        this.tv_record_name.setText(secret.getSec_title());
        this.tv_record_tag.setText(secret.getSec_tag());

        try {
            // getIdentifier returns 0 when no drawable has that name. Any exception while setting
            // the image is caught and ignored.
            int resID = this.context.getResources().getIdentifier(icon, "drawable", this.context.getPackageName());

            this.iv_icon.setImageResource(resID);
        } catch (Exception ex) {
            ex.getMessage();
        }

    }


}
