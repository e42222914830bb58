/*
 * A notification-box page that shows intercepted notifications in a vertical list, with a
 * description header above it. createView inflates the layout and finds the list and the header;
 * initList attaches an InterceptionListAdapter, which afterwards holds the data and the listeners.
 * updateData, getData and the listener setters all forward to that adapter, so initList must run
 * before any of them.
 */
package com.jalvavo.newcleaner.notifyclean.notifybox;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.adapter.InterceptionListAdapter;
import com.jalvavo.newcleaner.notifyclean.util.Interception;
import com.jalvavo.newcleaner.notifyclean.view.BasePage;

import java.util.List;

public class NotifyBoxPage extends BasePage {

    private RecyclerView recyclerView;
    private InterceptionListAdapter adapter;
    private View descriptionView;

    public NotifyBoxPage(Context context) {
        super(context);
        // initList uses recyclerView, which only createView assigns, so createView has to run
        // before this call.
        initList();
    }

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.notifybox_activity_page, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.notify_recycler);
        descriptionView = rootView.findViewById(R.id.notify_box_descript);
        return rootView;
    }

    @Override
    public void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new InterceptionListAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateData(List<Interception> interceptions) {
        // The header shows unless it is hidden or the list is empty: an empty list gives GONE,
        // while null gives VISIBLE when hideDescription is false.
        descriptionView.setVisibility(!hideDescription && (interceptions == null || interceptions.size() != 0)
                ? View.VISIBLE : View.GONE);
        adapter.setInterceptions(interceptions);
        // The whole list is redrawn after every update, since no range of changed items is
        // tracked.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshListener(final Listener listener) {
        adapter.setActionListener(listener);
    }

    @Override
    public List<Interception> getData() {
        return adapter.getInterceptions();
    }

    @Override
    public void setItemClickListener(InterceptionListAdapter.ToggleStateListener listener) {
        adapter.setToggleCallback(listener);
    }

    /**
     * A callback with no arguments, given to the adapter as its action listener through
     * setRefreshListener.
     */
    public interface Listener {
        void onAction();
    }

}
