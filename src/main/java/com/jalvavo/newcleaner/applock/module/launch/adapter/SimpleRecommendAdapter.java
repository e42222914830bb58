/*
 * A plainer version of the recommended-apps list that reuses the same row layout. Each row shows
 * only an icon, the app name and a checkbox-style background that reflects isLocked, with no
 * headers or dividers. RecyclerView's create and bind callbacks forward to the public createHolder
 * and bindHolder. Clicks work as in RecommendAdapter: the bind position is stored in each view's
 * tag, and onClick passes it to SimpleClickListener.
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

/**
 * The adapter is declared with the raw Adapter type, so onBindViewHolder has to cast. The cast
 * always succeeds because createHolder is the only source of holders.
 */
public class SimpleRecommendAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context context;
    private List<AppInfo> apps;
    private PackageManager packageManager;
    private SimpleClickListener clickListener;

    public SimpleRecommendAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.packageManager = this.context.getPackageManager();
    }

    public void setClickListener(SimpleClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * viewType is ignored because there is only one kind of row.
     */
    public SimpleRecommendHolder createHolder(ViewGroup parent, int viewType) {
        SimpleRecommendHolder holder = new SimpleRecommendHolder(LayoutInflater.from(context).inflate(R.layout.recycle_recommend_app_item, parent, false));
        return holder;
    }

    public void bindHolder(SimpleRecommendHolder recommendHolder, int position) {
            AppInfo info = apps.get(position);
            recommendHolder.icon.setImageBitmap(IconLoader.getInstance().load(context,info.getPackageName()));
            recommendHolder.nameView.setText(info.getLabel());
            // Uses the select and unselect checkbox drawables instead of the lock icons used in
            // RecommendAdapter.
            recommendHolder.checkBox.setBackgroundResource(info.isLocked()?R.drawable.select_checkbox: R.drawable.unselect_checkbox);
            // Tags are refreshed on every bind so that recycled views report the position they now
            // show.
            recommendHolder.rootView.setTag(position);
            recommendHolder.rootView.setOnClickListener(this);
            recommendHolder.checkBox.setTag(position);
            recommendHolder.checkBox.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        return apps!=null?apps.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SimpleRecommendHolder) holder,position);
    }

    @Override
    public void onClick(View v) {
       // setClickListener must have been called before any click. The position passed on is the
       // one from the view's last bind.
       clickListener.onItemClick(v, (int) v.getTag());
    }

    class SimpleRecommendHolder extends RecyclerView.ViewHolder{
        RelativeLayout rootView;
        ImageView icon;
        TextView nameView;
        Button checkBox;

        public SimpleRecommendHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.appname);
            checkBox = (Button) itemView.findViewById(R.id.checkbox);
        }
    }

    public interface SimpleClickListener{
        void onItemClick(View view, int position);
    }


    /**
     * Returns the caller's list itself rather than a copy, so changes made through it need a
     * notify call.
     */
    public List<AppInfo> getApps(){
        return apps;
    }

}
