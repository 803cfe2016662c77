// Part of a small replacement for the drag-and-drop extension of RecyclerView (a library no
// registry serves): the manager that lets the items of a DraggableItemAdapter be dragged to a
// new place. It hands on to RecyclerView's own ItemTouchHelper. A drag starts when a touch that
// the adapter's hit test (onCheckCanStartDrag) accepts is held for the long-press time, or moves
// (as set); while it lasts, the wrapped adapter shows the item at its new place, and on the drop
// the adapter hears onMoveItem once, then the end of the drag.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerViewDragDropManager {
    private boolean initiateOnLongPress;
    private boolean initiateOnMove = true;
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private int dragStartDuration = 200;
    private float draggingAlpha = 1.0f;
    private float draggingScale = 1.0f;
    private float draggingRotation = 0.0f;

    private WrapperAdapter wrapper;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private int touchSlop;

    /** The holder under the finger that may start a drag, and where the finger went down. */
    private RecyclerView.ViewHolder candidate;
    private float downX, downY;

    /** The drag under way: the holder, its first and its current position, and its range. */
    private RecyclerView.ViewHolder dragging;
    private int dragFrom, dragTo;
    private ItemDraggableRange dragRange;

    /** Whether holding a touch for the long-press time starts a drag. */
    public void setInitiateOnLongPress(boolean initiateOnLongPress) {
        this.initiateOnLongPress = initiateOnLongPress;
    }

    /** Whether moving a touch starts a drag. */
    public void setInitiateOnMove(boolean initiateOnMove) {
        this.initiateOnMove = initiateOnMove;
    }

    /** The long-press time in ms. */
    public void setLongPressTimeout(int longPressTimeout) {
        this.longPressTimeout = longPressTimeout;
    }

    /** How long, in ms, the dragged item takes to take its dragging look. */
    public void setDragStartItemAnimationDuration(int dragStartDuration) {
        this.dragStartDuration = dragStartDuration;
    }

    /** The dragged item's alpha. */
    public void setDraggingItemAlpha(float draggingAlpha) {
        this.draggingAlpha = draggingAlpha;
    }

    /** The dragged item's scale. */
    public void setDraggingItemScale(float draggingScale) {
        this.draggingScale = draggingScale;
    }

    /** The dragged item's rotation in degrees. */
    public void setDraggingItemRotation(float draggingRotation) {
        this.draggingRotation = draggingRotation;
    }

    /** Wraps a DraggableItemAdapter; the RecyclerView is to hold the returned adapter. */
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        if (!(adapter instanceof DraggableItemAdapter))
            throw new IllegalArgumentException("The adapter does not implement the draggable item adapter interface");
        wrapper = new WrapperAdapter(adapter);
        return wrapper;
    }

    /** Starts handling the drags in the RecyclerView; call after wrapping the adapter. */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        // Added before the ItemTouchHelper's own listener, so a drag started on a move is taken
        // over by it within the same touch event.
        recyclerView.addOnItemTouchListener(touchListener);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void cancelCandidate() {
        candidate = null;
        if (recyclerView != null)
            recyclerView.removeCallbacks(longPress);
    }

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            RecyclerView.ViewHolder holder = candidate;
            candidate = null;
            if (holder != null)
                startDrag(holder);
        }
    };

    /** Starts a drag of the holder if the adapter's hit test accepts the touch point. */
    private void startDrag(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || holder.itemView.getParent() != recyclerView)
            return;
        View item = holder.itemView;
        int x = (int) (downX + 0.5f) - (item.getLeft() + (int) (item.getTranslationX() + 0.5f));
        int y = (int) (downY + 0.5f) - (item.getTop() + (int) (item.getTranslationY() + 0.5f));
        if (!wrapper.draggable().onCheckCanStartDrag(holder, position, x, y))
            return;
        dragRange = wrapper.draggable().onGetItemDraggableRange(holder, position);
        touchHelper.startDrag(holder);
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cancelCandidate();
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && dragging == null) {
                        candidate = rv.getChildViewHolder(child);
                        downX = e.getX();
                        downY = e.getY();
                        if (initiateOnLongPress)
                            rv.postDelayed(longPress, longPressTimeout);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (candidate != null && (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop)) {
                        RecyclerView.ViewHolder holder = candidate;
                        cancelCandidate();
                        if (initiateOnMove)
                            startDrag(holder);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelCandidate();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private final ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
            RecyclerView.LayoutManager layout = rv.getLayoutManager();
            int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            if (layout instanceof LinearLayoutManager && !(layout instanceof GridLayoutManager))
                directions = ((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.VERTICAL
                        ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(directions, 0);
        }

        /** Drags start from the touch listener above, which asks the adapter's hit test first. */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView rv, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int to = target.getAdapterPosition();
            if (to == RecyclerView.NO_POSITION || (dragRange != null && !dragRange.contains(to)))
                return false;
            return wrapper.draggable().onCheckCanDrop(dragFrom, to);
        }

        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION)
                return false;
            dragTo = to;
            wrapper.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                dragging = holder;
                dragFrom = dragTo = holder.getAdapterPosition();
                // The library draws a snapshot of the item in a decoration and styles that; here
                // the item view itself is moved and animated, and clearView puts its look back.
                holder.itemView.animate().alpha(draggingAlpha).scaleX(draggingScale).scaleY(draggingScale)
                        .rotation(draggingRotation).setDuration(dragStartDuration).start();
                wrapper.draggable().onItemDragStarted(dragFrom);
            }
        }

        @Override
        public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
            super.clearView(rv, holder);
            View item = holder.itemView;
            item.animate().cancel();
            item.setAlpha(1.0f);
            item.setScaleX(1.0f);
            item.setScaleY(1.0f);
            item.setRotation(0.0f);
            if (holder == dragging) {
                int from = dragFrom;
                int to = dragTo;
                dragging = null;
                dragRange = null;
                if (from != to)
                    wrapper.draggable().onMoveItem(from, to);
                // Always true here, even when ItemTouchHelper ends the drag on a cancelled touch;
                // the library passes false when a drag is cancelled.
                wrapper.draggable().onItemDragFinished(from, to, true);
            }
        }
    };

    /**
     * Shows the wrapped adapter's items; during a drag, with the dragged item moved from its first
     * position to its current one. Changes the wrapped adapter announces are passed on.
     */
    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final RecyclerView.Adapter adapter;

        WrapperAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    if (dragging != null)
                        notifyDataSetChanged();
                    else
                        notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    if (dragging != null)
                        notifyDataSetChanged();
                    else
                        notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    if (dragging != null)
                        notifyDataSetChanged();
                    else
                        notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    if (dragging != null)
                        notifyDataSetChanged();
                    else
                        notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    if (dragging != null || count != 1)
                        notifyDataSetChanged();
                    else
                        notifyItemMoved(from, to);
                }
            });
        }

        DraggableItemAdapter draggable() {
            return (DraggableItemAdapter) adapter;
        }

        /** The wrapped adapter's position of the item shown at the given position. */
        private int toWrapped(int position) {
            if (dragging == null)
                return position;
            if (position == dragTo)
                return dragFrom;
            int withoutDragged = position < dragTo ? position : position - 1;
            return withoutDragged < dragFrom ? withoutDragged : withoutDragged + 1;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(toWrapped(position));
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(toWrapped(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            adapter.onBindViewHolder(holder, toWrapped(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            adapter.onBindViewHolder(holder, toWrapped(position), payloads);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            adapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return adapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            adapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            adapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView rv) {
            adapter.onAttachedToRecyclerView(rv);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView rv) {
            adapter.onDetachedFromRecyclerView(rv);
        }
    }
}
