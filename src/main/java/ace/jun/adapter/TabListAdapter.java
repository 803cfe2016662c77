/*
 * Drives a reorderable RecyclerView of tab setting cards, where the user drags rows by a handle,
 * switches each tab on or off, edits it or deletes it. Every user action goes back through the
 * TabSetView given to setListener: moves call applyOrder, the switch calls applyTab, and the
 * buttons call editTab and confirmDeleteTab, so setListener must run before any row can be
 * touched. A default item turns into a slot for the shared native ad view while one is loaded, and
 * recycling gives that view back so another row can attach it. Card colors come from the two
 * setters; left unset they are 0, a transparent color.
 */
package ace.jun.adapter;

import ace.jun.ads.AppController;
import ace.jun.model.TabItem;
import ace.jun.shortcuts.R;
import app.options.view.TabSetView;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.List;

public class TabListAdapter extends RecyclerView.Adapter implements DraggableItemAdapter<TabListAdapter.TabHolder> {

    private final String tag = getClass().getName();
    private TabSetView listener;
    /**
     * Held by reference, not copied, so onMoveItem reorders the caller's list and the switch
     * changes the caller's TabItem objects.
     */
    private List<TabItem> items;
    private int selectedColor, disabledColor;

    public TabListAdapter(List<TabItem> items) {
        this.items = items;
        // Stable ids require each TabItem grid to be unique within the list, or animations and drag
        // tracking attach to the wrong rows.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getGrid();
    }

    public TabHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_layout, parent, false);

        return new TabHolder(view);
    }

    @Override
    public void onMoveItem(int from, int to) {
        // Removing at from and then inserting at to moves one item; e.g. moving 0 to 2 in [A, B,
        // C] gives [B, C, A].
        final TabItem removedItem = items.remove(from);
        items.add(to, removedItem);

        // The listener persists the new order right after each move.
        listener.applyOrder();
    }

    @Override
    public void onItemDragFinished(int from, int to, boolean result) {
        // Rebinding every row after a drag refreshes the position captured by each edit button's
        // click listener, which would otherwise still hold the index from before the drag.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragStarted(int i) {

    }

    @Override
    public boolean onCheckCanDrop(int from, int to) {
        return true;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        clearHolder((TabHolder) holder);
    }

    public void clearHolder(final TabHolder holder) {
        super.onViewRecycled(holder);
        // A view can have only one parent, so detaching the ad view here lets bindTab attach it to
        // whichever holder shows the ad slot next.
        holder.adContainer.removeAllViews();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindTab((TabHolder) holder, i);
    }

    public void bindTab(final TabHolder holder, final int position) {
        final TabItem tabItem = items.get(position);

        // Ad slots show the shared native ad view instead of the tab controls
        if (tabItem.isDefault() && AppController.firstNativeAd != null) {
            holder.adContainer.setVisibility(View.VISIBLE);
            holder.tabContainer.setVisibility(View.GONE);
            // The ad view is added only when it has no parent; while another holder still holds
            // it, this slot stays empty until that holder is recycled.
            if (AppController.firstAdContainer.getParent() == null) {
                holder.adContainer.addView(AppController.firstAdContainer);

                holder.cardView.setCardBackgroundColor(selectedColor);
            }
        } else {
            holder.adContainer.setVisibility(View.GONE);
            holder.tabContainer.setVisibility(View.VISIBLE);

            // position is fixed at bind time; onItemDragFinished rebinds rows so it stays current.
            holder.setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.editTab(position);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.confirmDeleteTab(tabItem);
                }
            });

            // The ad slot counts toward the size, so with one tab plus the ad slot the delete
            // button is hidden.
            if (items.size() <= 2)
                holder.deleteButton.setVisibility(View.GONE);
            else
                holder.deleteButton.setVisibility(View.VISIBLE);

            if (tabItem.enabled)
                holder.cardView.setCardBackgroundColor(selectedColor);
            else
                holder.cardView.setCardBackgroundColor(disabledColor);

            holder.nameText.setText(tabItem.name);
            holder.enableSwitch.setText(tabItem.name);
            // Removing the old listener first keeps setChecked on a recycled switch from firing
            // the callback of the item it showed before.
            holder.enableSwitch.setOnCheckedChangeListener(null);
            holder.enableSwitch.setChecked(tabItem.enabled);
            holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tabItem.enabled = true;

                        holder.cardView.setCardBackgroundColor(selectedColor);
                        listener.applyTab(tabItem);
                    } else {
                        tabItem.enabled = false;

                        holder.cardView.setCardBackgroundColor(disabledColor);
                        listener.applyTab(tabItem);
                    }
                }
            });
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setDisabledColor(int color) {
        disabledColor = color;
    }

    public void setListener(TabSetView listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCheckCanStartDrag(TabHolder tabHolder, int i, int x, int y) {
        final View containerView = tabHolder.tabContainer;
        final ImageView dragHandleView = tabHolder.moveHandle;
        // Moves the touch point, given relative to the row, into the tab container's coordinates,
        // with translation rounded by +0.5f; e.g. left 16 and translationX 3.6 give an offset of
        // 16 + 4 = 20.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // A drag starts only when HitTest.hitTest reports the handle as hit at that point.
        return HitTest.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(TabHolder tabHolder, int i) {
        return null;
    }

    /**
     * The ad container and the tab container are alternatives: bindTab shows one and sets the
     * other to GONE on every bind.
     */
    static class TabHolder extends AbstractDraggableItemViewHolder {
        private CardView cardView;
        private LinearLayout adContainer, tabContainer;
        private TextView nameText;
        private SwitchCompat enableSwitch;
        private ImageButton setButton, deleteButton;
        private ImageView moveHandle;

        public TabHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cv_container);
            adContainer = (LinearLayout) v.findViewById(R.id.ll_adcontainer);
            tabContainer = (LinearLayout) v.findViewById(R.id.ll_tabcontainer);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            enableSwitch = (SwitchCompat) v.findViewById(R.id.sw_enable);
            setButton = (ImageButton) v.findViewById(R.id.ib_set);
            deleteButton = (ImageButton) v.findViewById(R.id.ib_del);
            moveHandle = (ImageView) v.findViewById(R.id.ib_move);
        }
    }
}
