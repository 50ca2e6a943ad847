/*
 * Supplies list rows for a set of files, each row showing a display name from one list plus an
 * icon and a last-modified time read from the file at the same index in a parallel path list.
 * getView inflates a row only when none is passed in, caches its child views in a ViewHolder kept
 * in the view tag, and then fills all three fields for the requested position.
 */
package systems.dradera.bspassword.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import systems.dradera.bspassword.R;

public class BackupAdapter extends BaseAdapter {
    Context context;
    /**
     * Display names, one per row; getCount follows this list, so m_path must hold at least as many
     * entries at matching indexes.
     */
    private List<String> m_item;
    private List<String> m_path;
    public ArrayList<Integer> m_selectedItem;
    Boolean multiSelect;

    public BackupAdapter(Context cntx, List<String> item, List<String> path, Boolean multiSelect)
    {
        this.context = cntx;
        m_item = item;
        m_path = path;
        m_selectedItem = new ArrayList<Integer>();
        this.multiSelect = multiSelect;
    }

    public int getCount() {
        return m_item.size();
    }

    public Object getItem(int i)
    {
        return m_item.get(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Picks an icon: directories first, then the text after the last dot of the absolute path,
     * compared case-insensitively, so /x/photo.PNG gets the png icon, while /a.b/file yields
     * "/file" and gets the generic file icon, as does a path with no dot.
     */
    private int setFileImageType(File file)
    {
        int imageFile = 0;
        int dotPosition = file.getAbsolutePath().lastIndexOf(".");
        String filePath = file.getAbsolutePath();

        if (file.isDirectory())
            imageFile = R.drawable.ic_folder_24dp;
        else
        {
            if (dotPosition == -1)
                imageFile = R.drawable.ic_file_24dp;
            else if (filePath.substring(dotPosition).equalsIgnoreCase(".png"))
                imageFile = R.drawable.ic_png_24;
            else if (filePath.substring(dotPosition).equalsIgnoreCase(".jpg"))
                imageFile = R.drawable.ic_jpg_24;
            else if (filePath.substring(dotPosition).equalsIgnoreCase(".pdf"))
                imageFile = R.drawable.ic_pdf_24dp;
            else if (filePath.substring(dotPosition).equalsIgnoreCase(".txt"))
                imageFile = R.drawable.ic_txt_24dp;
            else
                imageFile = R.drawable.ic_file_24dp;
        }
        return imageFile;
    }
    /**
     * Formats the file's lastModified milliseconds as day/month/year with 24-hour time; a missing
     * file reports 0, which formats as the epoch in the default time zone.
     */
    String getFileDate(int position)
    {
        String strDate = "???";
        File f = new File(m_path.get(position));
        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        strDate = simpleFormat.format(f.lastModified());

        return strDate;
    }

    public View getView(int i, View view, ViewGroup viewGroup)
    {
        final ViewHolder holder;

        // Inflation and child lookups happen only for a fresh view; a recycled view reuses its
        // holder, which is why every field is set again below for each position.
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.widget_backup, null);

            holder = new ViewHolder();
            holder.fileName = view.findViewById(R.id.tv_backup_filename);
            holder.fileDate = view.findViewById(R.id.tv_backup_filedate);
            holder.icon = view.findViewById(R.id.iv_backup_file);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }


        holder.fileName.setText(m_item.get(i));
        holder.icon.setImageResource(setFileImageType(new File(m_path.get(i))));
        holder.fileDate.setText(getFileDate(i));

        return view;
    }
    class ViewHolder
    {
        TextView fileName;
        TextView fileDate;
        ImageView icon;
    }
}
