/*
 * RecyclerView adapter for the app-lock list, with one row per AppInfo in the caller's list. The
 * adapter holds that list by reference, so any outside change must be followed by a notify call.
 * Each row shows an icon, the app name and a lock or unlock icon. A section header appears at the
 * first row and wherever the isLockedGroup flag differs from the previous row, so each group
 * should be contiguous. Clicks on a row's click area go to OnItemClickListener with the row's
 * position. updateLockCount and notifyAppChanged rebind rows after outside changes.
 */
package com.jalvavo.newcleaner.applock.module.launch.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.library.function.db.model.ResourceAppItem;
import com.jalvavo.newcleaner.applock.module.stats.AppCountStats;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;
import com.jalvavo.newcleaner.applock.utils.IconLoader;

import java.util.List;

public class AppLockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Replaced whenever updateLockCount receives a non-null value.
     */
    private AppCountStats lockFilter;
    private List<AppInfo> apps;
    private PackageManager packageManager;
    private AppInfo appInfo;

    /**
     * Loaded from AppLockSettings in the constructor and reloaded by refreshFingerprintState.
     */
    private boolean fingerprintEnabled;
    private OnItemClickListener clickListener;

    public static final long ANIM_DURATION_MS = 300L;

    /**
     * Must be called before rows are created, because each holder attaches its click handler only
     * if a listener is already set when the holder is built.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public AppLockListAdapter(Context context, AppCountStats lockFilter, List<AppInfo> apps) {
        this.context = context;
        this.lockFilter = lockFilter;
        this.apps = apps;
        this.packageManager = this.context.getPackageManager();

        fingerprintEnabled = AppLockSettings.getInstance(this.context).isFingerprintEnabled();
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.recycle_applist_item, parent, false);
        RecyclerView.ViewHolder holder = new AppViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppInfo app = apps.get(position);

        // Both header texts are set on every bind; the visibility rule below decides whether the
        // header is shown.
        if (app.isLockedGroup()) {
            ((AppViewHolder) holder).labelView.setText("Locked apps");

        } else {
            ((AppViewHolder) holder).labelView.setText("All other apps");
        }



        // Example: isLockedGroup flags [true, true, false, false] give headers at rows 0 and 2.
        // The divider is visible only at row 2, because it is a non-locked header past position 0.
        if (position == 0 || (position > 0 && apps.get(position).isLockedGroup() != apps.get(position - 1).isLockedGroup())) {
            ((AppViewHolder) holder).labelView.setVisibility(View.VISIBLE);
            if (app.isLockedGroup()) {
                ((AppViewHolder) holder).divider.setVisibility(View.GONE);
            } else if (!app.isLockedGroup() && position != 0) {
                ((AppViewHolder) holder).divider.setVisibility(View.VISIBLE);
            } else {
                ((AppViewHolder) holder).divider.setVisibility(View.GONE);
            }
        } else {
            ((AppViewHolder) holder).labelView.setVisibility(View.GONE);
            ((AppViewHolder) holder).divider.setVisibility(View.GONE);
        }



        // ResourceAppItem entries carry their own drawable id; all other entries get their icon
        // from IconLoader by package name.
        if (app instanceof ResourceAppItem) {
            ((AppViewHolder) holder).appIcon.setImageResource(((ResourceAppItem) app).getIconResId());
        } else {
            ((AppViewHolder) holder).appIcon.setImageBitmap(IconLoader.getInstance().load(context, app.getPackageName()));

        }
        ((AppViewHolder) holder).appName.setText(app.getLabel());
        // If this step throws, the exception is swallowed, and the recycled row keeps whatever
        // lock icon and label it showed last.
        try {
            if (app.isLocked()) {
                ((AppViewHolder) holder).lockIcon.setBackgroundResource(R.drawable.ic_applock_lock);
                ((AppViewHolder) holder).lockedLabel.setVisibility(View.VISIBLE);
            } else {
                ((AppViewHolder) holder).lockIcon.setBackgroundResource(R.drawable.ic_applock_unlock);
                ((AppViewHolder) holder).lockedLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    public List<AppInfo> getApps() {
        return apps;
    }


    /**
     * Declared as an inner class so its constructor can read the adapter's clickListener.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private ImageView lockIcon;
        private RelativeLayout rootView;
        private TextView labelView;
        private View divider;
        private TextView lockedLabel;
        private RelativeLayout clickArea;

        AppViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.app_lock_icon);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            labelView = (TextView) itemView.findViewById(R.id.label);
            lockedLabel = (TextView) itemView.findViewById(R.id.text_locked);
            divider = itemView.findViewById(R.id.line);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.rl_click);
            if (clickListener != null) {
                clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition() is read at click time, so the position reflects the row's
                        // current place rather than its place when the holder was built.
                        clickListener.onItemClick(v, getPosition());
                    }
                });
            }
        }
    }

    /**
     * 更新已加锁数量
     */
    public void updateLockCount(AppCountStats lockedFilter) {
        // A null argument is ignored. Otherwise only row 0 is rebound.
        if (lockedFilter != null) {
            this.lockFilter = lockedFilter;
            notifyItemChanged(0);
        }
    }

    /**
     * 通知数据更新
     */
    public void notifyAppChanged(AppInfo app) {
        // Reloads the fingerprint setting first, then rebinds every row whose package name equals
        // app's. Duplicate entries are all refreshed, and no match rebinds nothing. app must not
        // be null.
        refreshFingerprintState();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i) instanceof AppInfo) {
                if (apps.get(i).getPackageName().equals(app.getPackageName())) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 刷新指纹开关状态
     */
    public void refreshFingerprintState() {
        fingerprintEnabled = AppLockSettings.getInstance(context).isFingerprintEnabled();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
