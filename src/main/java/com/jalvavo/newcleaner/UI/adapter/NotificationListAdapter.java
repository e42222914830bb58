/*
 * Shows pending notifications as a flat RecyclerView list with one row per NtTLItem, and also
 * indexes the same items by package name in itemsByKey. dataLock guards both structures. setData
 * rebuilds them from NtTLItems batches unless a swipe has paused updates, and a placeholder row
 * keyed EMPTY_KEY is added when nothing is left. Each row's text, icon and time come from
 * NotifyInfoStore at bind time. A tap or a long enough horizontal swipe removes a row from both
 * structures, then calls back into the store and the swipe and empty callbacks.
 */
package com.jalvavo.newcleaner.UI.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.modle.AppIconInfo;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItemGroup;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItems;
import com.jalvavo.newcleaner.notifyclean.store.EmptyStateCallback;
import com.jalvavo.newcleaner.notifyclean.store.NotifyInfoStore;
import com.jalvavo.newcleaner.notifyclean.store.SwipeCallback;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    private static final String TAG = "NotificationListAppAdapter";

    private static final int LAYOUT_APP_GROUP = R.layout.list_item_app_group_layout;
    private static final int LAYOUT_SIMPLE_CHILD = R.layout.list_item_simple_child_layout;
    private static final int LAYOUT_HEAD_SIMPLE = R.layout.layout_list_item_head_simple_frag;

    /**
     * Static, so the value set through setPosition is shared by every adapter instance and can be
     * read without one.
     */
    private static int sPosition;
    private static final String EMPTY_KEY = "empty_";

    private Context context;
    private NotifyInfoStore controller;
    /**
     * Gesture state lives on the adapter, not on the holder, so all rows share one swipe in
     * progress. ACTION_DOWN on any row resets it.
     */
    private boolean swiping;
    private boolean pastThreshold;
    private float downX = 0;
    /**
     * Compared with finger travel in raw screen x pixels. Travel of 500 px or more arms deletion,
     * while the row itself moves only a quarter of that distance.
     */
    private int deleteDistance = 500;
    /**
     * Horizontal travel above 10 px turns a touch into a swipe.
     */
    private int touchSlop = 10;
    private SwipeCallback swipeCallback;
    private EmptyStateCallback emptyCallback;
    /**
     * Set on each ACTION_UP of a real row, and moves within 900 ms after it are ignored. It starts
     * at 0, so the first gesture is never ignored.
     */
    private volatile long lastTouchTime;
    /**
     * False while a real row is being swiped. In that state setData drops incoming data instead of
     * rebuilding the list under the finger.
     */
    private boolean updatesEnabled = true;

    /**
     * Maps a package name to that package's items in arrival order. It decides whether removing a
     * row also drops the whole package entry.
     */
    private HashMap<String, LinkedList<NtTLItem>> itemsByKey =
            new HashMap<>();
    /**
     * Rows in adapter order. Positions given to the RecyclerView are indexes into this list.
     */
    private LinkedList<Object> displayItems = new LinkedList<>();
    private final Object dataLock = new Object();

    private ArrayList<String> keys = new ArrayList<>();

    public NotificationListAdapter(Context context, NotifyInfoStore controller, EmptyStateCallback callback) {
        this.context = context;
        this.controller = controller;
        this.emptyCallback = callback;
    }

    /**
     * When updates are paused the batch is discarded, not queued, so the list shows only what a
     * later setData call delivers.
     */
    public void setData(ArrayList<NtTLItems> items) {
        synchronized (dataLock) {

            if (updatesEnabled) {
                displayItems.clear();
                itemsByKey.clear();
                buildItems(items);
                notifyDataSetChanged();
            }
        }
    }

    private void buildItems(ArrayList<NtTLItems> items) {
        // Rows keep the source order, and grouping affects only itemsByKey. Example: items A1, B1,
        // A2 give the rows A1, B1, A2 and the map A→[A1, A2], B→[B1].
        for (NtTLItems itemsSource : items) {
            LinkedList<NtTLItem> temp = itemsSource.getItems();
            for (NtTLItem item : temp) {
                if (!itemsByKey.containsKey(item.getPkgName())) {
                    // The group object only supplies a fresh list, and that list is what the map
                    // stores.
                    NtTLItemGroup itemGroup = new NtTLItemGroup();
                    itemGroup.setPkgName(item.getPkgName());
                    itemGroup.items.add(item);
                    itemsByKey.put(item.getPkgName(), itemGroup.items);
                } else {
                    LinkedList<NtTLItem> lk = itemsByKey.get(item.getPkgName());
                    lk.add(item);
                    itemsByKey.put(item.getPkgName(), lk);
                }
                displayItems.add(item);
            }
        }
        // Runs while setData still holds dataLock. Java monitors are reentrant, so the nested
        // synchronized block does not deadlock.
        checkEmptyPlaceholder();
    }

    public void checkEmptyPlaceholder() {
        synchronized (dataLock) {
            // Adds the placeholder only when there are no rows at all. The map is reset so that it
            // holds just the placeholder's entry.
            if (getItemCount() == 0) {
                displayItems.clear();
                itemsByKey.clear();

                // Both key arguments are EMPTY_KEY. Binding recognises the placeholder by its map
                // key, and swipe removal looks it up by its package name.
                NtTLItem emptyItem = new NtTLItem(EMPTY_KEY, EMPTY_KEY, CleanPreferences.getTimestamp(context));
                displayItems.add(emptyItem);
                if (!itemsByKey.containsKey(emptyItem.getPkgName())) {
                    LinkedList<NtTLItem> lk = new LinkedList<>();
                    lk.add(emptyItem);
                    itemsByKey.put(emptyItem.getPkgName(), lk);
                } else {
                    LinkedList<NtTLItem> lk = itemsByKey.get(emptyItem.getPkgName());
                    lk.add(emptyItem);
                    itemsByKey.put(emptyItem.getPkgName(), lk);
                }
                notifyDataSetChanged();
            }
        }
    }

    public void removeEmptyPlaceholder() {
        synchronized (dataLock) {
            // Changes only displayItems. itemsByKey is left as it is and no notify call is made
            // here.
            for (int i = 0; i < displayItems.size(); i++) {
                Object o = displayItems.get(i);

                // Only the first notification item is checked
                if (o instanceof NtTLItem) {
                    if (((NtTLItem) o).getMapKey().equals(EMPTY_KEY)) {
                        displayItems.remove(i);
                    }
                    break;
                }
            }
        }
    }

    public boolean isOnlyEmptyPlaceholder() {

        synchronized (dataLock) {
            // One row is true only if it is the placeholder, an empty list also counts as true,
            // and two or more rows give false.
            if (displayItems.size() == 1) {
                Object o = displayItems.get(0);
                if (o instanceof NtTLItem) {
                    return ((NtTLItem) o).getMapKey().equals(EMPTY_KEY);
                } else {
                    return false;
                }
            }
            return displayItems.size() <= 1;
        }
    }

    public void clearAll() {
        synchronized (dataLock) {
            // Clears only displayItems; itemsByKey keeps its entries until the next rebuild.
            displayItems.clear();
            notifyDataSetChanged();
        }
    }

    public void setSwipeCallback(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is a layout resource id from getItemViewType. Inflating with a null parent
        // means the root's XML layout params are not applied.
        View view = View.inflate(context, viewType, null);
        NotificationViewHolder holder = new NotificationViewHolder(view, viewType);

        return holder;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions are captured at bind time. Removals call notifyItemRangeChanged, so later rows
        // are rebound and the positions their listeners captured are refreshed.
        final int position1 = position;

        final int groupPosition = position1;
        final NotificationViewHolder holder1 = (NotificationViewHolder) holder;


        synchronized (dataLock) {
            if (displayItems.get(position1) instanceof NtTLItem) {
                NtTLItem ntTLItem = (NtTLItem) displayItems.get(position1);
                if (ntTLItem != null) {
                    // The placeholder shows fixed texts and hides the time.
                    if (ntTLItem.getMapKey().equals(EMPTY_KEY)) {
                        holder1.titleText.setText(context.getResources().getString(R.string.notify_box_list_simple_title_txt));
                        holder1.contentText.setText(context.getResources().getString(R.string.notify_box_list_simple_content_txt));
                        holder1.timeText.setVisibility(View.GONE);
                        holder1.icon.setImageResource(R.drawable.ic_no_message);

                        // Swiping the placeholder past the threshold removes it through
                        // removeGroupedItem. Here ACTION_CANCEL ends the gesture the same way
                        // ACTION_UP does.
                        holder1.touchLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                View touchView = holder1.touchLayout;
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        downX = event.getRawX();
                                        swiping = false;
                                        pastThreshold = false;
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        if (swiping) {
                                            if (pastThreshold) {
                                                swipeCallback.onSwipe(false);

                                                removeGroupedItem(groupPosition, ntTLItem,false);
                                            } else {
                                                swipeCallback.onSwipe(false);
                                                touchView.setTranslationX(0);
                                                touchView.setAlpha(1f);
                                            }
                                        }
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // Example: with downX at 100, a rawX of 115 exceeds the 10
                                        // px slop, so swiping starts.
                                        if (!swiping) {
                                            if (Math.abs(event.getRawX() - downX) > touchSlop) {
                                                swiping = true;
                                                swipeCallback.onSwipe(true);
                                            }
                                        }
                                        if (swiping) {
                                            // The row follows a quarter of the finger travel and
                                            // fades linearly. At 200 px of travel it moves 50 px
                                            // with alpha (500 - 200) / 500 = 0.6, and at 500 px or
                                            // more alpha is 0 and release deletes it.
                                            touchView.setTranslationX((event.getRawX() - downX) / 4);
                                            float distance = Math.abs(event.getRawX() - downX);
                                            if (distance < deleteDistance) {
                                                touchView.setAlpha(Math.abs((deleteDistance - Math.abs(event.getRawX() - downX)) / deleteDistance));
                                                pastThreshold = false;
                                            } else {
                                                pastThreshold = true;
                                                touchView.setAlpha(0f);
                                            }
                                        }
                                        break;
                                }
                                // Returning false leaves the event to the view itself, so a tap
                                // can still reach a click listener.
                                return false;
                            }
                        });
                        // Resets any translation and alpha a recycled view may still carry from an
                        // earlier swipe.
                        holder1.touchLayout.setTranslationX(0);
                        holder1.touchLayout.setAlpha(1f);
                    } else {
                        // Row content is read from the store by map key, not from the list item.
                        final NtInfoItem info = controller.getInfoItem(ntTLItem.getMapKey());

                        if (null != info) {
                            AppIconInfo iconInfo = NotifyCleanEngine.getQueryInstance().getPkgSetting(info.getPkgName());
                            // A package without AppIconInfo gets a null drawable, which clears the
                            // recycled icon.
                            Drawable icon = iconInfo != null ? iconInfo.getIcon() : null;
                            holder1.icon.setImageDrawable(icon);
                            holder1.titleText.setText(info.getTitle());
                            holder1.contentText.setText(info.getText());
                            holder1.timeText.setVisibility(View.VISIBLE);
                            holder1.timeText.setText(NotifyCleanChecker.formatTime(context, info.getPostTime()));
                            holder1.touchLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Because onTouch returns false, the ACTION_UP that ends a
                                    // swipe also produces a click. The flag is still true at that
                                    // point, so this branch swallows the click and resets the
                                    // flag.
                                    if (swiping) {
                                        swiping = false;
                                    } else {

                                        controller.markRead(ntTLItem.getMapKey());

                                        // Passing isOpen as true marks a removal by tap, so
                                        // removeItem skips setStatus(1).
                                        removeItem(groupPosition, info, ntTLItem, true);
                                    }
                                }
                            });

                            // Unlike the placeholder, ACTION_CANCEL never removes the row here;
                            // it puts the row back and re-enables setData.
                            holder1.touchLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    View touchView = holder1.touchLayout;
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            downX = event.getRawX();
                                            swiping = false;
                                            pastThreshold = false;
                                            break;
                                        case MotionEvent.ACTION_CANCEL:
                                            LogUtils.log("notify_box", "ACTION_CANCEL");
                                            if (swiping) {
                                                swipeCallback.onSwipe(false);
                                                touchView.setTranslationX(0);
                                                touchView.setAlpha(1f);
                                            }
                                            updatesEnabled = true;
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            // Recorded before the release is handled, so the 900
                                            // ms check in ACTION_MOVE measures from this moment.
                                            lastTouchTime = System.currentTimeMillis();
                                            if (swiping) {
                                                if (pastThreshold) {
                                                    swipeCallback.onSwipe(false);
                                                    removeItem(groupPosition, info, ntTLItem, false);
                                                } else {
                                                    swipeCallback.onSwipe(false);
                                                    touchView.setTranslationX(0);
                                                    touchView.setAlpha(1f);
                                                }
                                            }

                                            updatesEnabled = true;
                                            break;
                                        case MotionEvent.ACTION_MOVE:
                                            // Example: a release at 10 000 ms and a move at 10 500
                                            // ms give an interval of 500, so the move is ignored.
                                            // A move at 11 000 ms is handled.
                                            long interval = System.currentTimeMillis() - lastTouchTime;
                                            LogUtils.log("notify_box", "ACTION_MOVE" + " interval = " + interval);
                                            // Moves shortly after the last touch-up are ignored
                                            if (interval > 900) {
                                                if (!swiping) {
                                                    if (Math.abs(event.getRawX() - downX) > touchSlop) {
                                                        swiping = true;
                                                        // Pausing setData here keeps positions stable until
                                                        // ACTION_UP, ACTION_CANCEL or removeItem re-enables
                                                        // it.
                                                        updatesEnabled = false;
                                                        swipeCallback.onSwipe(true);
                                                    }
                                                }
                                                if (swiping) {
                                                    touchView.setTranslationX((event.getRawX() - downX) / 4);
                                                    float distance = Math.abs(event.getRawX() - downX);
                                                    if (distance < deleteDistance) {
                                                        touchView.setAlpha(Math.abs((deleteDistance - Math.abs(event.getRawX() - downX)) / deleteDistance));
                                                        pastThreshold = false;
                                                    } else {
                                                        pastThreshold = true;
                                                        touchView.setAlpha(0f);
                                                    }
                                                }
                                            } else {
                                                return false;
                                            }
                                            break;
                                    }
                                    return false;


                                }
                            });

                            holder1.touchLayout.setTranslationX(0);
                            holder1.touchLayout.setAlpha(1f);

                        } else {
                            // The store has no info for this key, so nothing is bound and the
                            // holder keeps what it showed before.
                            LogUtils.log("notify_box", "快速滑动造成数据不同步! position = " + position1 + " ntTLItem.getMapKey() = " + ntTLItem.getMapKey());
                        }
                    }
                }
            }
        }
    }


    private void removeItem(int position, final NtInfoItem info, NtTLItem ntTItem, boolean isOpen) {


        LogUtils.log("notify_box", "removeItem position = " + position + " ntTLItem.getMapKey() = " + ntTItem.getMapKey() + " click =" + isOpen);
        synchronized (dataLock) {
            // The group is found by the package of the store entry. If there is none, no row is
            // removed, but the store is still updated below.
            LinkedList<NtTLItem> lk = itemsByKey.get(info.getPkgName());
            if (null != lk) {
                LogUtils.log("notify_box", "removeItem lk.size = " + lk.size() + " mSourceData.size = " + itemsByKey.size() + " position =" + position);
                // The last item of its package, so the row and the whole package entry are
                // removed.
                if (lk.size() == 1) {

                    if (displayItems.size() > position) {
                        // position is an int, so this is LinkedList.remove by index. The size
                        // check skips removal when the list has shrunk since bind.
                        displayItems.remove(position);
                    }


                    itemsByKey.remove(info.getPkgName());

                    LogUtils.log("notify_box", "removeItem getItemCount = " + getItemCount());

                    if (getItemCount() > 0) {
                        notifyItemRangeRemoved(position, 1);
                        // Rebinding rows from position onward refreshes the positions their
                        // listeners captured. Example: removing row 2 of 5 leaves 4 rows, so rows
                        // 2 and 3 are rebound.
                        notifyItemRangeChanged(position, getItemCount() - position);

                        // setCountLimit(-1) is sent only when at most one row remains.
                        if (null != controller && getItemCount() <= 1) {
                            controller.setCountLimit(-1);
                        }
                    } else {
                        // The list is now empty. No placeholder is added here.
                        notifyItemRangeRemoved(0, 1);
                        emptyCallback.onEmpty();
                    }
                } else {
                    if (displayItems.size() > position) {
                        displayItems.remove(position);
                    }

                    // Removes by equality. Other items of the package stay, so the map entry is
                    // kept.
                    lk.remove(ntTItem);
                    notifyItemRangeRemoved(position, 1);
                    notifyItemRangeChanged(position, getItemCount() - position);
                }
            }
            // Re-enables setData whichever branch ran, including when the package was not found.
            updatesEnabled = true;
        }

        // Store updates run outside dataLock, after the list has changed.
        controller.removeByKey(ntTItem.getMapKey());

        refreshFirstItem();
        // setStatus(1) is sent only for swipe removals, because a tap passes isOpen as true.
        if (!isOpen) {
            controller.setStatus(1);
        }
        controller.clearAll();
    }


    /**
     * Used by the placeholder swipe. Unlike removeItem, it does not touch the store, does not
     * reset updatesEnabled, and always calls setCountLimit(-1) while rows remain.
     */
    private void removeGroupedItem(int groupPosition, NtTLItem ntTItem,boolean isOpen) {


        synchronized (dataLock) {
            LinkedList<NtTLItem> lk = itemsByKey.get(ntTItem.getPkgName());
            if (null != lk) {
                if (lk.size() == 1) {

                    if (displayItems.size() > groupPosition) {
                        displayItems.remove(groupPosition);
                    }

                    itemsByKey.remove(ntTItem.getPkgName());

                    if (getItemCount() > 0) {
                        notifyItemRangeRemoved(groupPosition, 1);
                        notifyItemRangeChanged(groupPosition, getItemCount() - groupPosition);
                        if (null != controller) {
                            controller.setCountLimit(-1);
                        }
                    } else {
                        notifyItemRangeRemoved(0, 1);

                        emptyCallback.onEmpty();
                    }
                } else {
                    if (displayItems.size() > groupPosition) {
                        displayItems.remove(groupPosition);
                    }

                    lk.remove(ntTItem);
                    notifyItemRangeRemoved(groupPosition, 1);
                    notifyItemRangeChanged(groupPosition, getItemCount() - groupPosition);
                }
            }
        }

        // The placeholder swipe passes false, so setStatus(1) is sent.
        if (!isOpen) {
            controller.setStatus(1);
        }
        controller.clearAll();
    }

    void refreshFirstItem() {
        // Rebinds row 0 only.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder, so a list with no notifications can still return 1.
        return displayItems.size();
    }

    public static int getPosition() {
        return sPosition;
    }

    public void setPosition(int position) {
        sPosition = position;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    /**
     * viewType holds a layout id. Only the views of the matching layout are looked up, and the
     * rest stay null. With this adapter's getItemViewType, only the simple-child branch runs.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public int viewType;
        public ImageView icon;
        public TextView contentText;
        public TextView titleText;
        public TextView timeText;
        public ConstraintLayout touchLayout;
        public ImageView clearIcon;
        public LinearLayout deleteLayout;
        public LinearLayout blockLayout;
        public LinearLayout groupContainer;

        public CheckBox blockCheck;
        public LinearLayout groupTouchLayout;

        public NotificationViewHolder(View item, int viewTypes) {
            super(item);

            this.viewType = viewTypes;
            if (viewTypes == LAYOUT_APP_GROUP) {
                icon = item.findViewById(R.id.app_icon);
                blockCheck = item.findViewById(R.id.app_block);
                clearIcon = item.findViewById(R.id.app_clear);
                groupTouchLayout = item.findViewById(R.id.touchView);
                deleteLayout = item.findViewById(R.id.delete_layout);
                blockLayout = item.findViewById(R.id.block_layout);


            } else if (viewTypes == LAYOUT_SIMPLE_CHILD) {
                icon = item.findViewById(R.id.app_icon);
                contentText = item.findViewById(R.id.notiContent);
                titleText = item.findViewById(R.id.notiTitle);
                timeText = item.findViewById(R.id.notiTime);
                touchLayout = item.findViewById(R.id.touchView);
            }

        }

    }


    @Override
    public int getItemViewType(int position) {

        // Every row uses the simple child layout. The returned layout id doubles as the view type
        // that onCreateViewHolder inflates.
        return LAYOUT_SIMPLE_CHILD;
    }

}
