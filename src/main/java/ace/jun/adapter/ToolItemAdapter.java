/*
 * Supplies an AdapterView with rows that show each app item's label and icon, and reuses inflated
 * rows through a holder stored in the view's tag.
 */
package ace.jun.adapter;

import ace.jun.ads.AppItem;
import ace.jun.colorpicker.RoundedDrawable;
import ace.jun.shortcuts.R;
import ace.jun.tool.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ToolItemAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private ArrayList<AppItem> items;

    public ToolItemAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
        this.resources = context.getResources();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list before it changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ToolItemHolder holder;
        View view = convertView;
        // A null convertView means no row to reuse, so one is inflated and given a new holder;
        // otherwise the tag returns the holder made when that row was first inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_toolitem, null);

            holder = new ToolItemHolder(view);

            view.setTag(holder);
        } else {
            holder = (ToolItemHolder) view.getTag();
        }

        holder.bindItem(position);

        return view;
    }

    private class ToolItemHolder {
        private TextView label;
        private ImageView icon;
        private RoundedDrawable background;

        private ToolItemHolder(View view) {
            label = (TextView) view.findViewById(R.id.tv_label);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            // Each holder gets its own RoundedDrawable background, built from 6dp converted to
            // pixels for the screen density.
            background = new RoundedDrawable((int) Utils.dpToPx(resources, 6.0F));
            icon.setBackground(background);
        }

        /**
         * The item is read on every bind, so a reused row always shows the item now at that
         * position.
         */
        public void bindItem(final int position) {
            label.setText(items.get(position).label);
            icon.setImageDrawable(items.get(position).icon);
        }
    }
}
