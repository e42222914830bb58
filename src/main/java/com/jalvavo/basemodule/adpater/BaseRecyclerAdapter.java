/*
 * Drives a RecyclerView from a list of AdapterItem objects: each item supplies its own view type,
 * subclasses build holders through newViewHolder, and onBindViewHolder hands the item and its
 * position to BaseViewHolder.bind. The list passed in is kept by reference and edited in place by
 * setItems, insertItem, removeItem, replaceItem and removeItemAt, each of which sends RecyclerView
 * notifications. The list must therefore be mutable, and other code that edits it changes what the
 * adapter shows. The activity is held through a weak reference.
 */
package com.jalvavo.basemodule.adpater;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalvavo.basemodule.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter{
    public static final String TAG = "BaseAdapter";
    protected List<AdapterItem> items;
    public WeakReference<Activity> mContext;

    public BaseRecyclerAdapter(Activity activity, List<AdapterItem> items) {
        this.mContext = new WeakReference<>(activity);
        this.items = items;
    }

    public void setItems(List<AdapterItem> newItems) {
        // A null list is ignored; otherwise the contents are replaced and the whole list is
        // redrawn.
        if (newItems != null) {
            // Copied first: newItems may be this very list, which clear() would empty.
            newItems = new ArrayList<>(newItems);
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public List<AdapterItem> getItems() {
        return items;
    }

    public boolean insertItem(AdapterItem adapterItem, int position) {
        if(adapterItem == null){
            return false;
        }
        try {
            // Inserts only into a non-empty list that holds no equal item, at an index from 0 to
            // size-1; with three items, position 2 puts the item before the old third one, while
            // position 3 (an append) returns false.
            if(items!=null && items.size() != 0 && !items.contains(adapterItem)){
                if(position >= 0 && items.size()-1 >= position){
                    items.add(position, adapterItem);
                    notifyItemInserted(position);
                    // Rebinding from position onward lets the shifted holders pick up their new
                    // index.
                    notifyItemRangeChanged(position, getItemCount());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean removeItem(AdapterItem adapterItem){
        if(adapterItem == null){
            return false;
        }
        try {
            if(items!=null && items.size() != 0 && items.contains(adapterItem)){
                // indexOf finds the first equal item, so only that one is removed; with four
                // items, removing index 1 moves the old items 2 and 3 to indexes 1 and 2, which
                // the range notification rebinds.
                int pos = items.indexOf(adapterItem);
                if(pos >= 0 && items.size()-1 >= pos){
                    items.remove(pos);
                    notifyItemRemoved(pos);
                    notifyItemChanged(pos);
                    notifyItemRangeChanged(pos, getItemCount());
                }
            } else {
                return false;
            }
        }catch (Exception e){
            LogUtils.i(TAG, "==peng1=="+e.getMessage()+"=="+e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 用新内容替换原有内容
     */
    public boolean replaceItem(AdapterItem oldItem, AdapterItem newItem) {
        if(oldItem == null || newItem == null) return false;
        try {
            if(items!=null && items.size() != 0 && items.contains(oldItem)){
                int pos = items.indexOf(oldItem);
                if(pos >= 0 && items.size()-1 >= pos){
                    // Remove then add at the same index keeps the size; newItem is not checked for
                    // duplicates elsewhere in the list.
                    items.remove(pos);
                    items.add(pos,newItem);
                    notifyItemChanged(pos);
                    notifyItemRangeChanged(pos, getItemCount());
                }
            } else {
                return false;
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 根据索引删除对应的数据
     */
    public boolean removeItemAt(int pos) {
        try {
            // An out-of-range pos changes nothing yet still returns true; false comes only from an
            // exception.
            if(pos >= 0 && items.size()-1 >= pos){
                items.remove(pos);
                notifyItemRemoved(pos);
                notifyItemChanged(pos);
                notifyItemRangeChanged(pos, getItemCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = newViewHolder(parent, viewType);
        return holder;
    }
    public abstract BaseViewHolder newViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder != null) {
            holder.bind(items.get(position), position);
        }
    }
}
