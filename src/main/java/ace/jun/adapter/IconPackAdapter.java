/*
 * Backs a list of icon packs, showing each IconPack's drawable and label in one row. getView
 * reuses a row when one is passed in, finding its holder in the view tag, and binds the holder to
 * the position. The position also serves as the item id.
 */
package ace.jun.adapter;

import ace.jun.icon.IconPack;
import ace.jun.shortcuts.R;
import app.options.view.TabSetView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IconPackAdapter extends BaseAdapter {
    private ArrayList<IconPack> items;
    private Context context;
    private TabSetView listener;

    public IconPackAdapter(Context context, ArrayList<IconPack> items, TabSetView listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        // A local variable, so each call binds the holder that belongs to the row being returned.
        IconPackViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.iconpackitem_layout, null);
            holder = new IconPackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IconPackViewHolder) convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }

    private class IconPackViewHolder {
        private ImageView icon;
        private TextView name;

        private IconPackViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            name = (TextView) convertView.findViewById(R.id.tv_name);
        }

        public void bind(final int position) {
            // The drawable and the label are fetched from the IconPack on every bind; the row does
            // not cache them.
            icon.setImageDrawable(items.get(position).getDrawable());
            name.setText(items.get(position).getLabel());
        }
    }

}
