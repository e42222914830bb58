/*
 * Base of adapter rows; each subclass returns the int view type that the adapter matches to a
 * holder.
 */
package com.jalvavo.basemodule.adpater;

/**
 * One row of a BaseRecyclerAdapter; its view type picks the holder that binds it.
 */
public abstract class AdapterItem {
    public abstract int getItemViewType();
}
