/*
 * RecyclerView adapter for the recommended-apps list. Each AppInfo in the caller's list becomes a
 * row with an icon, the app name, a lock-toggle button and a "locked" tag. Rows are split into a
 * suggested section and an all-other section, with a header wherever isSuggested changes from the
 * previous row. The adapter itself is the click listener for every row and toggle: each view
 * stores its bind position as a tag, and onClick passes that position to RecommendClickListener.
 * After the caller changes an item, refreshItem rebinds that row.
 */
package com.jalvavo.newcleaner.applock.module.launch.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.utils.IconLoader;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<AppInfo> apps;
    private PackageManager packageManager;
    private RecommendClickListener clickListener;

    private String searchKey = "";

    public void setSearchKey(String key) {
        searchKey = key;
    }

    public RecommendAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Must be set before the first click, because onClick calls the listener without checking for
     * null.
     */
    public void setClickListener(RecommendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecommendViewHolder holder = new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.recycle_recommend_app_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates RecommendViewHolder, so this check always passes.
        if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            AppInfo info = apps.get(position);


            if (info.isSuggested()) {
                recommendHolder.labelView.setText(R.string.apploc_recommend_app_suggest);
            } else {
                recommendHolder.labelView.setText(R.string.applock_recommend_all_other_apps);
            }
            // Example: isSuggested flags [true, false, false] give a "suggested" header at row 0
            // with no divider, and an "all other apps" header at row 1 with a divider. Row 2 shows
            // neither.
            if(position==0 || (position>0 && apps.get(position).isSuggested()!=apps.get(position-1).isSuggested())){
                recommendHolder.labelView.setVisibility(View.VISIBLE);
                if(info.isSuggested()){
                    recommendHolder.divider.setVisibility(View.GONE);
                }else if(!info.isSuggested()&&position!=0){
                    recommendHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    recommendHolder.divider.setVisibility(View.GONE);
                }
            }else{
                recommendHolder.labelView.setVisibility(View.GONE);
                recommendHolder.divider.setVisibility(View.GONE);
            }



            recommendHolder.icon.setImageBitmap(IconLoader.getInstance().load(context, info.getPackageName()));
            recommendHolder.nameView.setText(info.getLabel());
            // The toggle is a Button whose background shows the lock state, and lockedView is
            // visible only for locked apps.
            recommendHolder.checkBox.setBackgroundResource(info.isLocked()?R.drawable.ic_applock_lock: R.drawable.ic_applock_unlock);
            recommendHolder.lockedView.setVisibility(info.isLocked() ? View.VISIBLE : View.GONE);

            // Tags are set again on every bind, so a recycled view always reports the position it
            // was last bound to.
            recommendHolder.rootView.setTag(position);
            recommendHolder.rootView.setOnClickListener(this);
            recommendHolder.checkBox.setTag(position);
            recommendHolder.checkBox.setOnClickListener(this);

        }

    }

    /**
     * Rebinds one row, so the icon and locked tag pick up a changed isLocked value; position must
     * be in range.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }


    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }


    @Override
    public void onClick(View v) {
        // The tag is the boxed int from the last bind. If rows moved without being rebound, the
        // position passed on can differ from the item's current index.
        clickListener.onItemClick(v, (int) v.getTag());
    }

    private class RecommendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView icon;
        TextView nameView;
        Button checkBox;
        TextView lockedView;
        TextView labelView;
        View divider;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.appname);
            checkBox = (Button) itemView.findViewById(R.id.checkbox);
            lockedView = (TextView) itemView.findViewById(R.id.tv_locked);
            labelView = (TextView) itemView.findViewById(R.id.label);
            divider = itemView.findViewById(R.id.line);
        }
    }

    public interface RecommendClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Returns the caller's list itself, so any edit made through it needs a matching notify call.
     */
    public List<AppInfo> getApps() {
        return apps;
    }
}
