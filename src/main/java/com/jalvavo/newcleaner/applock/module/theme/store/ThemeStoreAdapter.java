/*
 * Binds theme entries to fixed-height tiles for the store grid and forwards taps to a single
 * OnThemeClickListener. onCreateViewHolder and onBindViewHolder delegate to createItemView and
 * bindViewHolder; bindViewHolder stores the position in the tile's tag, which the view holder's
 * click handler reads back to report the index. Each bind builds a ThemeItemStatus to decide the
 * new and selected overlays, and setItems replaces the list reference and redraws everything.
 */
package com.jalvavo.newcleaner.applock.module.theme.store;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemeInfo;
import com.jalvavo.newcleaner.applock.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreAdapter extends RecyclerView.Adapter {

    private static final float ASPECT_RATIO = 1.42F;

    private List<RequestThemeInfo> items;
    private OnThemeClickListener listener;

    public ThemeStoreAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * The list is used as given and may be null; getItemCount then reports 0 and bindViewHolder
     * returns early.
     */
    public ThemeStoreAdapter(List<RequestThemeInfo> items) {
        this.items = items;
    }

    public ThemeViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_store, parent, false);
        return new ThemeViewHolder(view);
    }

    public void bindViewHolder(ThemeViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        RequestThemeInfo themeInfo = items.get(position);
        ThemeItemStatus status = new ThemeItemStatus(holder.itemView.getContext(), themeInfo);

        // Read back by ThemeViewHolder.onClick to report which position was tapped.
        holder.itemView.setTag(position);
        // Every branch sets a color because a recycled tile would otherwise keep the previous
        // theme's background; a color resource id wins over a hex string, and Color.parseColor
        // throws IllegalArgumentException on text it cannot parse.
        if (themeInfo.getThumbnails() != null) {
            if (themeInfo.getThumbnails().getColorRes() != 0) {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(themeInfo.getThumbnails().getColorRes()));
            } else if (!TextUtils.isEmpty(themeInfo.getThumbnails().getColorHex())) {
                holder.itemView.setBackgroundColor(Color.parseColor(themeInfo.getThumbnails().getColorHex()));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The image is cleared for the same recycling reason; the thumbnail fills it once fetched.
        holder.image.setImageDrawable(null);
        holder.image.setTag(null);
        if (themeInfo.getThumbnails() != null) {
            themeInfo.getThumbnails().prefetch(holder.image);
        }

        holder.newMask.setVisibility(status.isNew() ? View.VISIBLE : View.GONE);
        // Selection is checked again on every bind, so notifyDataSetChanged is enough to move the
        // selection mask after the current theme changes.
        holder.selectMask.setVisibility(status.isSelected(holder.itemView.getContext()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemView(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public RequestThemeInfo getItem(int position) {
        // Negative or too-large positions and a null list all give null instead of throwing.
        if (position >= 0 && items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public List<RequestThemeInfo> getItems() {
        return items;
    }

    public void setItems(List<RequestThemeInfo> items) {
        // The list is kept by reference, not copied; later changes to it appear only after another
        // notify.
        this.items = items;
        this.notifyDataSetChanged();
    }

    private int computeItemHeight() {
        // Float arithmetic: for a 1080-pixel screen, 1.42 * 1080 = 1533.6, divided by 53 is about
        // 28.94, times 25 is about 723.4, truncated to 723 pixels; unlike the activity's spacing,
        // the division here is not truncated.
        return (int) (ASPECT_RATIO * ScreenUtils.screenWidth / ThemeStoreActivity.DENSITY_DIVISOR * 25);
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView newMask;
        private ImageView image;
        private ImageView selectMask;

        ThemeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            // Inflating with the parent and attachToRoot false gives the item RecyclerView layout
            // params, which makes this cast hold; the height is set once per holder, not on each
            // bind.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.height = computeItemHeight();
            itemView.setLayoutParams(lp);
        }

        private void bindViews(View itemView) {
            itemView.setOnClickListener(this);
            this.newMask = (ImageView) itemView.findViewById(R.id.new_mask);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.selectMask = (ImageView) itemView.findViewById(R.id.select_mask);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The tag is the Integer stored by bindViewHolder, so the reported position is the
                // one from this tile's most recent bind.
                listener.onItemClick(view, ((Integer) view.getTag()).intValue());
            }
        }
    }

    public OnThemeClickListener getListener() {
        return listener;
    }

    public void setItemClickListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    public interface OnThemeClickListener {
        void onItemClick(View view, int position);
    }
}
