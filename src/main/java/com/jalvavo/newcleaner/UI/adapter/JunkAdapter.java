/*
 * Shows junk scan results in a RecyclerView as up to three groups (the system, app and memory
 * lists of JunkItem.JunkItemLists). Each group is a header at index 0 followed by child entries.
 * rebuildRows flattens the groups into rows and replaces a collapsed group's children with one
 * summary row. Adapter position 0 is a blank spacer, so row i sits at position i + 1. Tapping a
 * header expands or collapses it and rebuilds rows, while tapping a check icon changes selection
 * on the JunkItem objects and then runs changeListener.
 */
package com.jalvavo.newcleaner.UI.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.customview.RoundBgImageViewWithPadding;
import com.jalvavo.newcleaner.UI.util.JunkItem;
import com.jalvavo.newcleaner.UI.util.ResultAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JunkAdapter extends RecyclerView.Adapter {
    /**
     * View type of the summary rows that stand for a collapsed group's hidden children;
     * bindViewHolder checks for these rows before the header and child types 1 and 2.
     */
    private static final int VIEW_TYPE_COLLAPSED = 999;
    /**
     * Zero means not yet computed; see getTotalSize.
     */
    private long cachedTotalSize;

    private final int blankHeight;
    /**
     * Flattened visible rows; they must be rebuilt whenever a group's expanded flag changes.
     */
    private final ArrayList<JunkItem> rows;
    private final JunkItem.JunkItemLists categories;
    /**
     * View type of the spacer at position 0. createHolder has no branch for it, so it falls
     * through to the blank view.
     */
    private static final int VIEW_TYPE_TOP = -1;
    /**
     * Optional; it runs after a selection change, not after an expand or collapse.
     */
    public Runnable changeListener;

    public JunkAdapter(JunkItem.JunkItemLists categories, int blankHeight) {
        this.categories = categories;
        this.blankHeight = blankHeight;
        // The capacity is the total item count, which is the most rows rebuildRows can produce,
        // because a collapsed group adds two rows and needs at least two items.
        rows = new ArrayList<>(categories.appItems.size() + categories.sysItems.size() + categories.memItems.size());
        rebuildRows();
    }

    private void rebuildRows() {
        rows.clear();
        // A list with one item or none is left out entirely, so a group header without children is
        // never shown.
        if (categories.sysItems.size() > 1) {
            // The expanded flag is read from the group header at index 0. For example, 4 collapsed
            // system items give 2 rows: the header and a summary row with count 3. Expanded, they
            // give all 4 rows.
            if (categories.sysItems.get(0).expanded) {
                rows.addAll(categories.sysItems);
            } else {
                rows.add(categories.sysItems.get(0));
                // The category code 100 (101 for app and 102 for memory below) is what
                // bindViewHolder uses to choose the summary row's icon.
                rows.add(new CollapsedJunkItem(100, categories.sysItems.size() - 1));
            }
        }

        if (categories.appItems.size() > 1) {
            if (categories.appItems.get(0).expanded) {
                rows.addAll(categories.appItems);
            } else {
                rows.add(categories.appItems.get(0));
                rows.add(new CollapsedJunkItem(101, categories.appItems.size() - 1));
            }
        }

        if (categories.memItems.size() > 1) {
            if (categories.memItems.get(0).expanded) {
                rows.addAll(categories.memItems);
            } else {
                rows.add(categories.memItems.get(0));
                rows.add(new CollapsedJunkItem(102, categories.memItems.size() - 1));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return VIEW_TYPE_TOP;
        // Summary rows are tested first, because their view type comes from this adapter rather
        // than from JunkItem.getViewType.
        JunkItem item = rows.get(position - 1);
        if (item instanceof CollapsedJunkItem) {
            return VIEW_TYPE_COLLAPSED;
        } else {
            return item.getViewType();
        }
    }

    static class JunkViewHolder extends RecyclerView.ViewHolder {
        private final int viewType;

        private JunkViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }

        View findView(int id) {
            return itemView.findViewById(id);
        }

    }

    public JunkViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_level1, parent, false);
            return new JunkViewHolder(v, viewType);
        }
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_level2, parent, false);
            return new JunkViewHolder(v, viewType);
        }
        if (viewType == VIEW_TYPE_COLLAPSED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_collapsed, parent, false);
            return new JunkViewHolder(v, viewType);
        }
        // Any other view type, in practice VIEW_TYPE_TOP, gets a plain full-width view of
        // blankHeight.
        final View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, blankHeight));
        final JunkViewHolder viewHolder = new JunkViewHolder(view, viewType);
        return viewHolder;

    }

    public void bindViewHolder(JunkViewHolder holder, int position) {
        if (position == 0) return;

        final JunkItem item = rows.get(position - 1);
        // A summary row shows the hidden count and a per-category icon; no click handling is
        // attached to it here.
        if (item instanceof CollapsedJunkItem) {
            final RoundBgImageViewWithPadding icon = (RoundBgImageViewWithPadding) holder.findView(team.ultraapp.cleaner.booster.master.R.id.iv_icon);
            final TextView title = (TextView) holder.findView(team.ultraapp.cleaner.booster.master.R.id.tv_title);
            icon.setColor(ResultAnimator.getThemeColor());
            final CollapsedJunkItem collapsed = (CollapsedJunkItem) item;
            title.setText(title.getResources().getString(R.string.junk_item_collapsed, "" + collapsed.count));
            if (collapsed.category == 101) {
                icon.setImageResource(R.drawable.clean_junk_icon);
            } else if (collapsed.category == 102) {
                icon.setImageResource(R.drawable.clean_appcache_icon);
            } else if (collapsed.category == 100) {
                icon.setImageResource(R.drawable.clean_system_junk_icon);
            }
            return;
        }

        if (holder.viewType == 1) {
            // The first header, directly under the spacer, gets the head background and no divider
            // line; every other header shows the line on white. Both branches set both properties
            // because holders are recycled.
            if (position == 1) {
                holder.itemView.setBackgroundResource(R.drawable.bg_item_cpu_check_head);
                holder.findView(R.id.line).setVisibility(View.GONE);
            } else {
                holder.findView(R.id.line).setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
            ((TextView) holder.findView(team.ultraapp.cleaner.booster.master.R.id.tv_title)).setText(item.getTitle());
            ((TextView) holder.findView(R.id.tv_count)).setText(formatSize(item.getSize()));
            ((ImageView) holder.findView(R.id.iv_check)).setImageResource(item.isAllChildrenSelected() ? R.drawable.ic_applock_lock : (item.isPartlyChecked() ? R.drawable.ic_half_check : R.drawable.ic_applock_unlock));
            // Listeners read the item from tags that are reset on every bind, so a recycled holder
            // acts on the item it currently shows.
            holder.findView(R.id.iv_check).setTag(item);
            // The arrow sits at 0 degrees when the group is expanded and is turned 180 degrees
            // when it is collapsed.
            holder.findView(R.id.iv_arrow).setRotation(item.expanded ? 0 : 180f);
            holder.findView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup((JunkItem) v.getTag());
                }
            });
            holder.itemView.setTag(item);
            // Tapping the header row outside the check icon expands or collapses the group.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpanded((JunkItem) v.getTag());
                }
            });
        } else if (holder.viewType == 2) {
            ((ImageView) holder.findView(team.ultraapp.cleaner.booster.master.R.id.iv_icon)).setImageDrawable(item.getIcon());
            ((TextView) holder.findView(team.ultraapp.cleaner.booster.master.R.id.tv_title)).setText(item.getTitle());
            ((TextView) holder.findView(R.id.tv_size)).setText(formatSize(item.getSize()));
            if (!item.isCheckable()) {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                holder.findView(R.id.iv_check).setVisibility(View.INVISIBLE);
            } else {
                holder.findView(R.id.iv_check).setVisibility(View.VISIBLE);
                ((ImageView) holder.findView(R.id.iv_check)).setImageResource(item.isSelected() ? R.drawable.ic_applock_lock : R.drawable.ic_applock_unlock);
            }
            holder.findView(R.id.iv_check).setTag(item);
            holder.findView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleChild((JunkItem) v.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((JunkViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return rows.size() + 1;
    }

    /**
     * Placeholder row for a collapsed group's hidden children: category holds 100, 101 or 102, and
     * count holds the number of hidden items.
     */
    private static class CollapsedJunkItem extends JunkItem {
        private final int category;
        private final int count;

        public CollapsedJunkItem(int category, int count) {
            this.category = category;
            this.count = count;
        }
    }

    private void toggleExpanded(JunkItem jgroup) {
        jgroup.expanded = !jgroup.expanded;
        // Expanding or collapsing changes which rows exist, so rows is rebuilt before the full
        // refresh.
        rebuildRows();
        notifyDataSetChanged();
    }

    private void toggleGroup(JunkItem group) {
        group.toggleChildren();
        // Selection only changes the icons of existing rows, so rows is not rebuilt; the header's
        // all or partial icon is recomputed on rebind.
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.run();
        }
    }

    private void toggleChild(JunkItem child) {
        child.toggleSelection();
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /**
     * Formats a byte count for display with the platform Formatter, using the application context
     * from MyApplication.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(MyApplication.Companion.getContext(), size);
    }

    //看是否没有任何子项被选中
    public boolean hasNoSelection() {
        // Only view type 2 entries are counted, so group headers never count as selected; the
        // method returns false at the first selected child.
        for (final JunkItem g : categories.sysItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    return false;
                }
            }
        }
        for (final JunkItem g : categories.appItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    return false;
                }
            }
        }
        for (final JunkItem g : categories.memItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    //获取当前选中项的容量大小
    public long getSelectedSize() {
        // Sums getSize of the selected view type 2 entries across all three lists, whether or not
        // their group is expanded.
        long size = 0;
        for (final JunkItem g : categories.sysItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    size += g.getSize();
                }
            }
        }
        for (final JunkItem g : categories.appItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    size += g.getSize();
                }
            }
        }
        for (final JunkItem g : categories.memItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    size += g.getSize();
                }
            }
        }
        return size;
    }

    //获取 appCacheItems 中选中的子项
    public List<JunkItem> getSelectedChildren() {
        // Returns null when the memory list holds fewer than two items; otherwise it returns a
        // list of that group's selected children, which may be empty.
        if (categories.memItems.size() < 2) return null;
        final List<JunkItem> result = new LinkedList<>();
        for (final JunkItem g : categories.memItems) {
            if (g.getViewType() == 2) {
                if (g.isSelected()) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    //获取所有检测出来的总共容量大小
    public long getTotalSize() {
        // Sums the sizes of the three group headers at index 0, so each list must hold at least
        // one item. The result is cached, but a total of zero leaves the cache at zero, so the sum
        // is computed again on the next call.
        if (cachedTotalSize == 0) {
            final JunkItem g1 = categories.sysItems.get(0);
            final JunkItem g2 = categories.appItems.get(0);
            final JunkItem g3 = categories.memItems.get(0);
            cachedTotalSize += g1.getSize();
            cachedTotalSize += g2.getSize();
            cachedTotalSize += g3.getSize();
            LogUtils.log("devtag1", "reuslt size " + cachedTotalSize);
        }
        return cachedTotalSize;
    }
}
