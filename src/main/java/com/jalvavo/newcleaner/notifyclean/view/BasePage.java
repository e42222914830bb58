/*
 * A template for interception pages. Subclasses supply the view, the list set-up, the row data and
 * the listener hooks, while this base class keeps the context and the created root view.
 */
package com.jalvavo.newcleaner.notifyclean.view;

import android.content.Context;
import android.view.View;

import com.jalvavo.newcleaner.UI.adapter.InterceptionListAdapter;
import com.jalvavo.newcleaner.notifyclean.notifybox.NotifyBoxPage;
import com.jalvavo.newcleaner.notifyclean.util.Interception;

import java.util.List;

/**
 * A page of interception rows: it builds its view on construction and shows the rows given to
 * updateData.
 */
public abstract class BasePage {
    protected Context context;
    protected View rootView;
    protected boolean hideDescription;

    public BasePage(Context context) {
        this.context = context;
        // createView runs inside this constructor, before the subclass's field initializers run,
        // so it must not rely on subclass fields set in their declarations.
        rootView = createView();
    }

    public abstract View createView();

    public abstract void initList();

    public abstract void updateData(List<Interception> interceptions);

    public abstract void setRefreshListener(NotifyBoxPage.Listener listener);

    public abstract List<Interception> getData();

    public abstract void setItemClickListener(InterceptionListAdapter.ToggleStateListener listener);
}
