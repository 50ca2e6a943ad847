/*
 * Feeds a RecyclerView with secret records, each row showing title, tag and an icon. The shown
 * list is filtered in place against a snapshot taken at construction, so a search by title or tag
 * runs over every record and publishResults rewrites the shown list. For the icon, binding decodes
 * the record's stored data if it looks like Base64, parses it as JSON and looks up an icon field
 * in its data array; a named image file is loaded with Glide, otherwise the category's drawable is
 * used. Click and long-click listeners report adapter positions; the long-click listener, selected
 * position, context and action-mode state are static and shared by every instance.
 */
package systems.dradera.bspassword.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.dradera.bspassword.ImageConstants;
import systems.dradera.bspassword.R;
import systems.dradera.bspassword.SecurityUtils;
import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class PasswordAdapter extends RecyclerView.Adapter<PasswordAdapter.PasswordViewHolder> implements Filterable
{
    /**
     * This is the caller's list itself, not a copy, so filtering clears and refills the list the
     * caller holds.
     */
    private ArrayList<Secret> passwordList;
    /**
     * Snapshot copied once in the constructor; later changes to the caller's list do not reach
     * filtering.
     */
    private ArrayList<Secret> fullList;
    private Secret passcat;
    private OnItemClickListener mListener;
    private boolean multiSelect = false;
    /**
     * Static fields are shared by every adapter and holder, which lets the static holder's
     * long-click code read selectedPosition and mLongListener without an adapter reference.
     */
    private static ArrayList<Integer> selectedItems = new ArrayList<>();
    private static Context context;
    private static ActionMode mActionMode;
    private static int selectedPosition;
    private static OnItemLongClickListener mLongListener;
    private static final String IMAGE_PATH = "/data/data/systems.dradera.bspassword/app_Images";

    public PasswordAdapter(Context context, ArrayList<Secret> passwordList)
    {
        this.context = context;
        this.passwordList = passwordList;
        fullList = new ArrayList<>(passwordList);
    }


    private Filter passwordFilter = new Filter()
    {
        // run background
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Matching is a case-insensitive substring test with the query trimmed, so " Mail "
            // matches a title "Gmail" or a tag "email"; a null or empty query restores every
            // record.
            ArrayList<Secret> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0)
            {
                filteredList.addAll(fullList);
            }
            else
            {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Secret item : fullList)
                {
                    if (item.getSec_title().toLowerCase().trim().contains(filterPattern) || item.getSec_tag().toLowerCase().trim().contains(filterPattern))
                    {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        // run UI
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Runs on the UI thread, so the list the RecyclerView reads changes only here,
            // followed by a full refresh.
            passwordList.clear();
            passwordList.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter()
    {
        return passwordFilter;
    }

    @NonNull
    @Override
    public PasswordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View recordView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_passwords, parent, false);
        // Each holder captures the click listener set at creation time; calling setOnClickListener
        // after holders exist does not reach them.
        PasswordViewHolder recordHolder = new PasswordViewHolder(recordView, mListener);

        return recordHolder;
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public int getImageResource(String imgName) {
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    @Override
    public int getItemCount()
    {
        return passwordList.size();
    }

    /**
     * A missing file leaves the image view untouched.
     */
    public void loadImage(String filename, @NonNull PasswordViewHolder holder)
    {
        File imgFile  = new File(filename);

        if(imgFile.exists())
        {
            Glide.with(context).load(imgFile.getAbsoluteFile()).into(holder.iv_icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PasswordViewHolder holder, int position)
    {
        passcat = passwordList.get(position);
        Category cat = passcat.getCategory();

        holder.tv_record_name.setText(passcat.getSec_title());
        holder.tv_record_tag.setText(passcat.getSec_tag());

        // A secret without a category shows its title and tag with no icon, so a recycled holder
        // keeps nothing of the secret it showed before.
        if (cat == null)
        {
            holder.iv_icon.setImageDrawable(null);
            return;
        }

        String icon = "";
        JSONObject passObject = null;

        String data = passcat.getSec_data();

        // Data that looks like Base64 is decoded first and then parsed as a JSON object; a parse
        // or encoding error is printed and leaves passObject null, so the icon falls back to the
        // category.
        try
        {
            if (data != null && !data.isEmpty())
            {
                if (SecurityUtils.isBase64Encoded(data))
                {
                    data = SecurityUtils.decryptBase64(data);
                }

                passObject = new JSONObject(data);
            }
        } catch (JSONException |UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        if (passObject != null)
        {

            try
            {
                // getJSONArray throws instead of returning null when "data" is absent or not an
                // array; that exception is caught below, and icon stays empty.
                JSONArray jsonArray = passObject.getJSONArray("data");

                if (jsonArray != null)
                {
                    // The key is the localized icon label in lower case, so the lookup depends on
                    // the current locale's string.
                    String lName = context.getString(R.string.field_icon).toLowerCase();
                    icon = MyJsonUtils.parseDataFromJSONArray(jsonArray, lName);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // An icon named in the record's data takes precedence over the category drawable; the name
        // is joined with a slash, so "a.png" becomes ImageConstants.IMAGE_PATH + "/a.png".
        if (!icon.isEmpty())
        {
            loadImage(ImageConstants.IMAGE_PATH + "/" + icon, holder);
        }
        else
        {
            if (!cat.getCat_icon().isEmpty())
            {
                // Any failure setting the resource is rethrown unchecked, which aborts binding for
                // this row.
                try
                {
                    holder.iv_icon.setImageResource(getImageResource(cat.getCat_icon()));
                }
                catch (Exception e)
                {
                    throw new RuntimeException("Error getting Resource ID.", e);
                }
            }
        }
    }



    public static class PasswordViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tv_record_name;
        public TextView tv_record_tag;
        public ImageView iv_icon;
        public CardView cardView;

        public PasswordViewHolder(@NonNull View itemView, OnItemClickListener listener)
        {
            super(itemView);

            tv_record_name = itemView.findViewById(R.id.tv_widget_main_acc_title);
            tv_record_tag = itemView.findViewById(R.id.tv_widget_main_tag);
            iv_icon = itemView.findViewById(R.id.iv_widget_main_icon);
            cardView = itemView.findViewById(R.id.cv_main_widget);

            // Clicks report getAdapterPosition and skip NO_POSITION, which RecyclerView returns
            // when the holder has no current position.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The position is stored in the shared static field before the listener is
                    // checked, and the long press is reported as consumed either way, so no
                    // ordinary click follows it.
                    selectedPosition = getAdapterPosition();

                    if (mLongListener != null)
                        if (selectedPosition != RecyclerView.NO_POSITION)
                        {
                            mLongListener.onItemLongClick(getAdapterPosition());
                        }

                    return true;
                }
            });
        }
    }
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public void setOnClickListener(final OnItemClickListener listener)
    {
        mListener = listener;
    }

    public interface OnItemLongClickListener
    {
        void onItemLongClick(int position);
    }

    public void setOnLongClickListener(final OnItemLongClickListener listener)
    {
        mLongListener = listener;
    }


    /**
     * Contextual action bar callback: it inflates the contextual menu, handles only the delete
     * item by showing a message and closing the mode, and clears the shared selection when the
     * mode closes.
     */
    private static ActionMode.Callback mActionModeCallBack = new ActionMode.Callback()
    {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Inflate the menu associated with ActionMode
            mode.getMenuInflater().inflate(R.menu.main_contextual_action_menu, menu);
            mode.setTitle("Choose your action");

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem clickedItem)
        {

            switch (clickedItem.getItemId())
            {
                case R.id.action_main_ctx_delete:
                    Toast.makeText( context, "delete the record", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Because this state is static, ending any action mode empties the selection for every
            // adapter.
            mActionMode = null;
            PasswordAdapter.selectedItems.clear();
        }
    };
}
