/*
 * Shows a checklist of JunkItem entries in a RecyclerView, with a blank spacer row and a head row
 * with a select-all toggle above them. Each item's checkState is cast to CheckState, and its
 * checked flag is the only selection state. The adapter flips that flag in place on the caller's
 * objects. A click on the head or on an item's check icon changes the flags and calls
 * notifyDataSetChanged, so the head icon is recomputed from all items. It then reports the new
 * selected count through selectionListener.
 */
package com.jalvavo.newcleaner.UI.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.basemodule.util.AppNameResolver;
import com.jalvavo.basemodule.util.ResultCallback;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.boost.JunkItem;
import com.jalvavo.newcleaner.cpu.CheckState;

import java.util.ArrayList;
import java.util.List;

public class CpuCheckAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_SPACER = 1;
    private static final int VIEW_TYPE_HEAD = 2;
    private static final int VIEW_TYPE_ITEM = 3;
    private final List<JunkItem> items;
    private final Activity activity;
    private final int headHeight;

    /**
     * Optional; when set, it receives getSelectedCount() after every click that changes selection.
     */
    public ResultCallback<Integer> selectionListener;

    public CpuCheckAdapter(Activity activity, List<JunkItem> items, int headHeight) {
        this.activity = activity;
        // A null list becomes an empty one, so every loop below runs zero times instead of
        // failing.
        this.items = items != null ? items : new ArrayList<JunkItem>(0);
        this.headHeight = headHeight;
    }

    /**
     * True only when at least one item is checked and at least one is not. It returns as soon as
     * both are seen, and gives false for an empty or uniform list.
     */
    private boolean hasMixedSelection() {
        boolean containsUnchecked = false;
        boolean containsChecked = false;
        for (final JunkItem item : items) {
            final CheckState state = (CheckState) item.checkState;
            if (state.checked) {
                containsChecked = true;
            } else {
                containsUnchecked = true;
            }
            if (containsChecked && containsUnchecked) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list counts as all selected, so with no items the head shows the checked icon.
     */
    private boolean isAllSelected() {
        for (final JunkItem item : items) {
            final CheckState state = (CheckState) item.checkState;
            if (!state.checked) {
                return false;
            }
        }
        return true;
    }

    private void toggleAll() {
        // Acts as a flip: if every item is checked, all become unchecked; otherwise all become
        // checked. For example, with 3 items and 1 checked, all 3 end up checked.
        final boolean unselectAll = isAllSelected();
        for (final JunkItem item : items) {
            final CheckState state = (CheckState) item.checkState;
            state.checked = !unselectAll;
        }
        // Rebinds every row, including the head, whose icon depends on the whole list.
        notifyDataSetChanged();
    }


    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        final int viewType;
        final TextView nameText;
        final ImageView icon;
        final ImageView checkIcon;
        final TextView countText;
        final ImageView headCheckIcon;

        CheckViewHolder(final View itemView, final int viewType) {
            super(itemView);
            this.viewType = viewType;
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.icon = (ImageView) itemView.findViewById(team.ultraapp.cleaner.booster.master.R.id.iv_icon);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            this.countText = (TextView) itemView.findViewById(R.id.tv_count);
            // The head layout's check icon is looked up by the same id as an item's, so both
            // fields refer to one view.
            this.headCheckIcon = this.checkIcon;
        }
    }

    public CheckViewHolder createHolder(ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_SPACER) {
            final View view = new View(parent.getContext());
            // Width -1 is MATCH_PARENT; the height is the headHeight given to the constructor.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, headHeight));
            final CheckViewHolder viewHolder = new CheckViewHolder(view, viewType);
            return viewHolder;
        }

        if (viewType == VIEW_TYPE_HEAD) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.item_cpu_check_head, parent, false);
            final CheckViewHolder viewHolder = new CheckViewHolder(view, viewType);
            // The count text is filled once, when the head holder is created, from the list size
            // at that time; it is not updated on later binds.
            viewHolder.countText.setText(parent.getResources().getString(R.string._items, "" + items.size()));
            viewHolder.headCheckIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    toggleAll();
                    if (selectionListener != null) {
                        selectionListener.onResult(getSelectedCount());
                    }
                }
            });
            return viewHolder;
        }

        if (viewType == VIEW_TYPE_ITEM) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.item_cpu_app_list, parent, false);
            final CheckViewHolder viewHolder = new CheckViewHolder(view, viewType);
            viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The item comes from the tag set in bindViewHolder, so a recycled holder
                    // always acts on the item it currently shows.
                    final JunkItem item = (JunkItem) v.getTag();
                    final CheckState cs = (CheckState) item.checkState;
                    cs.checked = !cs.checked;
                    notifyDataSetChanged();
                    if (selectionListener != null) {
                        selectionListener.onResult(getSelectedCount());
                    }
                }
            });
            return viewHolder;
        }
        return null;
    }

    public void bindViewHolder(final CheckViewHolder holder, final int position) {
        if (position == 0) return;
        if (position == 1) {
            if (holder.headCheckIcon != null) {
                // All checked shows the lock drawable, a mix shows the half-check drawable, and
                // none checked shows the unlock drawable.
                holder.headCheckIcon.setImageResource(isAllSelected() ? R.drawable.ic_applock_lock : (hasMixedSelection() ? R.drawable.ic_half_check : R.drawable.ic_applock_unlock));
            }
            return;
        }
        // 前两行为空白占位和头部
        final JunkItem item = items.get(position - 2);
        // Adapter position 2 maps to items index 0, matching getItemCount, which adds 2 to the
        // list size.
        final CheckState cs = (CheckState) item.checkState;
        holder.nameText.setText(item.appName);
        holder.icon.setImageDrawable(AppNameResolver.getAppIcon(activity, item.packageName));
        holder.checkIcon.setImageResource(cs.checked ? R.drawable.ic_applock_lock : R.drawable.ic_applock_unlock);
        holder.checkIcon.setTag(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((CheckViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    /**
     * Counts checked items with a full pass over the list. It runs after each selection click, so
     * its cost grows with the list.
     */
    public int getSelectedCount() {
        int count = 0;
        for (final JunkItem item : items) {
            final CheckState cs = (CheckState) item.checkState;
            if (cs.checked) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions 0 and 1 are fixed rows; every later position is an item row.
        if (position == 0) return VIEW_TYPE_SPACER;
        if (position == 1) return VIEW_TYPE_HEAD;
        return VIEW_TYPE_ITEM;
    }
}
