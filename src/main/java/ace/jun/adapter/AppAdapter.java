/*
 * Backs a list of apps. Each row shows an AppEntry's icon and label, plus a check mark when some
 * ShortcutItem in selectedItems has the same activityName. getView reuses rows through a holder
 * kept in the view's tag and rebinds that holder to the position, recomputing the mark from
 * selectedItems each time. toggleChecked flips only the mark on a row view, so a change the caller
 * does not mirror in selectedItems is replaced when the row is next bound.
 */
package ace.jun.adapter;

import ace.jun.ads.AppEntry;
import ace.jun.model.ShortcutItem;
import ace.jun.shortcuts.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {
    private ArrayList<AppEntry> items;
    private Context context;
    private ArrayList<ShortcutItem> selectedItems;
    /**
     * Shared by getView and toggleChecked: each call overwrites it with the holder of the row it
     * last touched, so it only points at the most recent row.
     */
    private AppViewHolder holder;
    public AppAdapter(Context context, ArrayList<AppEntry> items, ArrayList<ShortcutItem> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    /**
     * v must be a row view returned by getView, since its tag is cast to the holder. Returns true
     * when the mark became visible and false when it was hidden; selectedItems is not changed
     * here.
     */
    public boolean toggleChecked(View v) {
        holder = (AppViewHolder) v.getTag();
        return holder.toggleCheck();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflated with no parent, and the holder is stored as the tag so recycled views skip
            // the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.appsetitem_layout, null);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (AppViewHolder) convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }

    private class AppViewHolder {
        private ImageView icon, check;
        private TextView name;

        private AppViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            check = (ImageView) convertView.findViewById(R.id.iv_choose);
            name = (TextView) convertView.findViewById(R.id.tv_name);
        }

        public void bind(final int position) {
            icon.setImageDrawable(items.get(position).icon);
            name.setText(items.get(position).label);

            //check the item is already added, here on the UI thread, so a recycled row shows this app
            check.setVisibility(View.GONE);
            for(ShortcutItem item : selectedItems) {
                if (item.activityName.equals(items.get(position).activityName)) {
                    check.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        public boolean toggleCheck(){
            boolean isChecked = false;
            if(check.getVisibility() == View.VISIBLE){
                check.setVisibility(View.GONE);
            } else {
                check.setVisibility(View.VISIBLE);
                isChecked = true;
            }

            return isChecked;
        }
    };

}
