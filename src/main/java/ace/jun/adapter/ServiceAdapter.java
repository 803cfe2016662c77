/*
 * Backs a grid of ServiceItems and styles each cell from the tab option config: label size and
 * colour, icon size, and whether the label is shown. A tap passes the item's target, component and
 * type to ServiceView.openItem. A long press passes target and type to launchByType. A short delay
 * after each bind, the cell reports its measured height to ServiceView.setPageRows.
 */
package ace.jun.adapter;

import ace.jun.activearea.ServiceView;
import ace.jun.model.ConfigManager;
import ace.jun.shortcuts.R;
import ace.jun.tool.Utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter {

    private ArrayList<ServiceItem> items;
    private Context context;
    private ConfigManager settings;
    private ServiceView clickListener;
    /**
     * labelMinSize is a plain integer used as dp, while itemMinSize is already converted to
     * pixels.
     */
    private int labelMinSize, itemMinSize;
    public ServiceAdapter(Context context, ArrayList<ServiceItem> items, ConfigManager settings, ServiceView listener) {
        this.context = context;
        this.items = items;
        this.settings = settings;
        this.clickListener = listener;
        labelMinSize = context.getResources().getInteger(R.integer.service_minsize_label);
        itemMinSize = context.getResources().getDimensionPixelSize(R.dimen.service_minsize_item);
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
        ServiceViewHolder holder;
        if (convertView == null) {
            // The holder is kept in the tag so recycled views skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.serviceitem_layout, null);
            holder = new ServiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }

    private class ServiceViewHolder {
        private LinearLayout container;
        private ImageView icon;
        private TextView label;

        private ServiceViewHolder(View convertView) {
            container = (LinearLayout) convertView.findViewById(R.id.ll_item);
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            label = (TextView) convertView.findViewById(R.id.tv_label);
        }

        public void bind(final int position) {
            icon.setImageDrawable(items.get(position).icon);
            label.setText(items.get(position).label);
            // Size in dp is the setting plus the minimum. For example, nameSize 4 with a minimum
            // of 10 gives 14 dp.
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, settings.getTabOptionConfig().nameSize + labelMinSize);
            label.setTextColor(settings.getTabOptionConfig().iconColor);
            // iconSize is added to itemMinSize as pixels and used for both sides, so the icon is
            // square. For example, iconSize 20 with an itemMinSize of 96 px gives 116 by 116 px.
            icon.getLayoutParams().width = settings.getTabOptionConfig().iconSize + itemMinSize;
            icon.getLayoutParams().height = settings.getTabOptionConfig().iconSize + itemMinSize;

            // The label shows only when Utils.isEnabled accepts the config's name value; otherwise
            // GONE removes it from the layout.
            if(Utils.isEnabled(settings.getTabOptionConfig().name)) label.setVisibility(View.VISIBLE);
            else label.setVisibility(View.GONE);
            // The listeners are replaced on each bind, so a recycled cell acts on the position it
            // was last bound to.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.openItem(items.get(position).target, items.get(position).component,
                            items.get(position).type);
                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    clickListener.launchByType(items.get(position).target, items.get(position).type);
                    // Consumed, so lifting the finger does not also fire the click listener.
                    return true;
                }
            });

            // Posted 100 ms later so the cell has been laid out; a height of 0 means no layout yet
            // and is not reported. Every bind posts one, so setPageRows can run once per bound
            // cell.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(container.getHeight() > 0) clickListener.setPageRows(container.getHeight());
                }
            }, 100);
        }

    };
}
