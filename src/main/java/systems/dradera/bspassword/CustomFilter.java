package systems.dradera.bspassword;

import android.widget.Filter;

import java.util.ArrayList;

import systems.dradera.bspassword.adapters.PasswordAdapter;
import systems.dradera.bspassword.db.Secret;

/**
 * Matches secrets whose title or tag contains the filter text, ignoring case and surrounding
 * spaces. It rewrites the adapter's shared list in place.
 */
public class CustomFilter extends Filter {
    PasswordAdapter adapter;
    ArrayList<Secret> items;
    ArrayList<Secret> originalItems;

    public CustomFilter(ArrayList<Secret> filteredItems, PasswordAdapter adapter) {
        this.adapter = adapter;
        this.items = filteredItems;
        // A separate snapshot, so clearing items in publishResults never loses the full set.
        this.originalItems = new ArrayList<>(filteredItems);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // validity check
        if (constraint == null || constraint.length() == 0) {

            // add all original items
            results.count = originalItems.size();
            results.values = originalItems;

        } else {

            // set everything to lower case
            String filterString = constraint.toString().toLowerCase().trim();

            // init a new array die temporary filtered items keeps
            ArrayList<Secret> filteredItems = new ArrayList<Secret>();

            for (Secret item : originalItems) {

                // Both sides are trimmed and lowercased, so a filter " Mail " matches a title
                // "myMail".
                String title = item.getSec_title().toLowerCase().trim();

                // start looking for the filter in all relevant fields
                if (title.contains(filterString)) {
                    filteredItems.add(item);
                } else if (item.getSec_tag().toLowerCase().trim().contains(filterString)) {
                    filteredItems.add(item);
                }

            }

            results.count = filteredItems.size();
            results.values = filteredItems;

        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // clear and readd all items
        items.clear();
        // Replaces the list contents in place, so the adapter keeps the same list object.
        items.addAll((ArrayList<Secret>) results.values);

        // refresh the list with filtered data
        adapter.notifyDataSetChanged();
    }
}
