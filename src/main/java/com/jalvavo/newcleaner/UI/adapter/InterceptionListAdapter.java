/*
 * Backs a RecyclerView of interception settings, where each Interception's type doubles as its
 * view type. Types 1 and 2 become title rows that show only a name, and any other type becomes an
 * app row with an icon, a label, a checkbox and a blocked marker. The list is read from the stored
 * reference on every bind and count. Toggling an app row writes the new state into that same
 * Interception object, pushes it to InterceptionRegistry and then tells the optional toggle
 * listener, so the registry is updated before the listener runs.
 */
package com.jalvavo.newcleaner.UI.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.notifyclean.modle.InterceptionRegistry;
import com.jalvavo.newcleaner.notifyclean.notifybox.NotifyBoxPage;
import com.jalvavo.newcleaner.notifyclean.store.InterceptionToggleListener;
import com.jalvavo.newcleaner.notifyclean.util.IconCache;
import com.jalvavo.newcleaner.notifyclean.util.Interception;

import java.util.ArrayList;
import java.util.List;

public class InterceptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private InterceptionToggleListener toggleListener;
    /**
     * Starts empty, so the count is zero before setInterceptions is called. setInterceptions can
     * still replace it with null, and getItemCount handles that case.
     */
    private List<Interception> interceptions = new ArrayList<Interception>();
    private int lastClickedPosition;
    private NotifyBoxPage.Listener actionListener;
    private InterceptionListAdapter.ToggleStateListener toggleCallback;

    public InterceptionListAdapter(Context context) {
        this.context = context;
    }

    public void setToggleListener(InterceptionToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Keeps the caller's list itself, not a copy. No notify method is called here.
     */
    public void setInterceptions(List<Interception> interceptions) {
        this.interceptions = interceptions;
    }

    public List<Interception> getInterceptions() {
        return this.interceptions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the Interception.type returned by getItemViewType. Values 1 and 2 pick the
        // two title layouts, which have no checkbox views, and every other value picks the app
        // setting layout.
        boolean shouldHaveCheckBox = true;
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.notifybox_item_setting_title1, parent, false);
            shouldHaveCheckBox = false;
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.notifybox_item_setting_title2, parent, false);
            shouldHaveCheckBox = false;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.notifybox_item_setting, parent, false);
            shouldHaveCheckBox = true;
        }

        RecyclerView.ViewHolder viewHolder = new InterceptionListAdapter.InterceptionViewHolder(view, shouldHaveCheckBox);
        return viewHolder;
    }

    public void setActionListener(NotifyBoxPage.Listener actionListener) {
        this.actionListener = actionListener;
    }


    public void setToggleCallback(InterceptionListAdapter.ToggleStateListener toggleCallback) {
        this.toggleCallback = toggleCallback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Interception setting = interceptions.get(position);

        final InterceptionListAdapter.InterceptionViewHolder holder1 = (InterceptionListAdapter.InterceptionViewHolder) holder;
        // Title rows bind only nameText, because their holder never looked up the icon, checkbox
        // or blocked views and those fields are null.
        if (setting.type == 1) {
            holder1.nameText.setText(R.string.notifybx_app_interrupt);
        } else if (setting.type == 2) {
            holder1.nameText.setText(R.string.notifybox_muted);
        } else {
            holder1.iconView.setImageDrawable(IconCache.getInstance().getIcon(setting.packageName));
            String name = setting.label;
            // A null or empty label shows as an empty name rather than leaving the old text of a
            // recycled row.
            if (TextUtils.isEmpty(name)) {
                holder1.nameText.setText("");
            } else {
                holder1.nameText.setText(name);
            }

            final CheckBox checkBox = holder1.checkBox;
            // Clear the current listener so that we didn't trigger an off event  when we reset the view
            // of a recycled view
            checkBox.setOnCheckedChangeListener(null);
            // Set og state and register new listener
            checkBox.setChecked(setting.checked);
            // The blocked marker follows the checked state read at bind time.
            holder1.blockedText.setVisibility(setting.checked ? View.VISIBLE : View.INVISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Mutating the shared Interception keeps the new state when this row is
                    // rebound after scrolling. changed records that the row was toggled here.
                    setting.changed = true;
                    setting.checked = isChecked;
                    InterceptionRegistry.getInstance().update(setting);
                    if (toggleListener != null) {
                        // The listener receives the inverse of the checkbox: checking a row
                        // reports false, and unchecking it reports true.
                        toggleListener.onInterceptionToggled(setting.packageName, !isChecked);
                    }
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        if (interceptions != null) {
            return interceptions.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        return interceptions.get(position).type;
    }

    public class InterceptionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconView;
        public View selectLayout;
        public CheckBox checkBox;
        public TextView blockedText;

        /**
         * For title rows only the name view is looked up, and the other fields stay null.
         */
        public InterceptionViewHolder(View view, boolean shouldHaveCheckBox) {
            super(view);

            nameText = view.findViewById(R.id.name);
            if (!shouldHaveCheckBox) {
                return;
            }
            iconView = view.findViewById(R.id.icon);
            selectLayout = view.findViewById(R.id.select_lay);
            checkBox = view.findViewById(R.id.select);
            blockedText = view.findViewById(R.id.blocked_tv);
        }
    }

    public interface ToggleStateListener {
        void onStateChanged(boolean isEnabled);
    }
}
