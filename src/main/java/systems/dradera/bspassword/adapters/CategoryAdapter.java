/*
 * Builds spinner rows from an array of categories, each showing the category name and a drawable
 * whose resource name is the category's icon string, looked up at run time in this app's package.
 * A row passed back by the list is reused, and its icon and text are set again on each call.
 */
package systems.dradera.bspassword.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import systems.dradera.bspassword.R;
import systems.dradera.bspassword.db.Category;

public class CategoryAdapter extends BaseAdapter
{
    private final Context mContext;
    private final Category[] cats;

    public CategoryAdapter(Context context, Category[] cats)
    {
        this.mContext = context;
        this.cats = cats;
    }

    @Override
    public int getCount()
    {
        return cats.length;
    }

    @Override
    public Object getItem(int pos)
    {
        return null;
    }

    @Override
    public long getItemId(int pos)
    {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {

        // pos indexes cats directly, so it must stay below cats.length as reported by getCount.
        Category categ = cats[pos];
        View spinnerItem = null;

        if (convertView == null)
        {
            spinnerItem = LayoutInflater.from(mContext).inflate(R.layout.widget_category, null);
        }
        else
        {
            spinnerItem = convertView;
        }

        ImageView imgIcon = spinnerItem.findViewById(R.id.iv_category_icon);
        TextView txtCategoryName = spinnerItem.findViewById(R.id.tv_category_name);

        try
        {
            String catName = categ.getCat_icon();

            // getIdentifier returns 0 when no drawable has that name. getDrawable then throws, and
            // the catch below clears the icon, so a recycled row shows none.
            int resID = mContext.getResources().getIdentifier(catName, "drawable", mContext.getPackageName());

            catName = catName + ":" + resID;

            Drawable image = ResourcesCompat.getDrawable(mContext.getResources(), resID, mContext.getTheme());

            if (image != null)
                imgIcon.setImageDrawable(image);

        }
        catch (Exception e)
        {
            imgIcon.setImageDrawable(null);
        }

        txtCategoryName.setText(categ.getCat_category());

        return spinnerItem;
    }


}
