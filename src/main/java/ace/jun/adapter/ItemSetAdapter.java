/*
 * Feeds a draggable RecyclerView grid of ShortcutItems, showing each item's name and icon with a
 * remove button. During a drag the library calls onMoveItem, which reorders the shared items list
 * in place, so the list order holds the result. Drag start and drag finish both rebind every cell.
 * Removal is delegated to the TabSetView passed to setListener, which must be set before any
 * remove button is clicked.
 */
package ace.jun.adapter;

import ace.jun.model.ShortcutItem;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import app.options.view.TabSetView;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.List;

public class ItemSetAdapter  extends RecyclerView.Adapter<ItemSetAdapter.ItemSetViewHolder>
        implements DraggableItemAdapter<ItemSetAdapter.ItemSetViewHolder> {
    private List<ShortcutItem> items;
    private TabSetView listener;

    public ItemSetAdapter(List<ShortcutItem> items) {
        this.items = items;
        // Stable ids come from ShortcutItem.getId, so each item in the list needs its own id for
        // the RecyclerView to track items across moves.
        setHasStableIds(true);
    }

    @Override
     public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public ItemSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_grid, parent, false);
        return new ItemSetViewHolder(groupView);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        AppLog.logDebug("ItemSetAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        // Remove, then insert. Moving 0 to 2 in [A,B,C,D] gives [B,C,D] and then [B,C,A,D], which
        // leaves A at index 2.
        final ShortcutItem item = items.remove(fromPosition);

        items.add(toPosition, item);
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds every cell once the drag ends; individual moves are not notified here.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemSetAdapter.ItemSetViewHolder holder, int position) {
        final ShortcutItem item = items.get(position);
        Drawable icon = item.icon;
        String name = item.name;
        holder.name.setText(name);
        holder.icon.setImageDrawable(icon);
        // A new listener on each bind captures this item, so a recycled cell removes the item it
        // currently shows.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeItem(item);
            }
        });
    }

    public static class ItemSetViewHolder extends AbstractDraggableItemViewHolder {
        private TextView name;
        private ImageView icon, removeButton;

        public ItemSetViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            removeButton = (ImageView) view.findViewById(R.id.iv_remove);
        }
    }

    public void setListener(TabSetView listener){
        this.listener = listener;
    }

    @Override
    public boolean onCheckCanStartDrag(ItemSetAdapter.ItemSetViewHolder holder, int position, int x,
                               int y) {
        // Any touch point on any cell can start a drag; x and y are not checked.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ItemSetAdapter.ItemSetViewHolder holder, int position){

        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // Every target position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

}
