/*
 * Binds a list of AppInfo to item_applock rows. Each row shows the icon loaded through IconLoader
 * by package name, the title, and a lock or unlock background chosen from isLocked. Taps and long
 * presses on a row both report the row's bound position to the ItemClickListener, if one is set.
 */
package com.jalvavo.newcleaner.applock.module.launch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.function.db.model.AppInfo;
import com.jalvavo.newcleaner.applock.utils.IconLoader;

import java.util.List;

public class AppLockAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<AppInfo> apps;

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface ItemClickListener{
        public void onItemClick(int position);
    }

    public AppLockAdapter(Context context,List<AppInfo> apps){
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are not applied; explicit
        // match-parent width and wrap-content height are set instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applock,null);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(itemParams);
        return new AppViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        AppViewHolder holder = (AppViewHolder) vh;
        // The position is recorded at bind time and used by clicks, so it is only correct until
        // the list changes without this row being rebound.
        holder.position = position;

        AppInfo app = apps.get(position);
        holder.icon.setImageBitmap(getAppIcon(app));
        holder.title.setText(app.getTitle());

        if (app.isLocked()){
            holder.lockIcon.setBackgroundResource(R.drawable.app_lock);
        }else {
            holder.lockIcon.setBackgroundResource(R.drawable.app_unlock);
        }

        // Keyed by the lock icon's own id, so the position can be read back with
        // getTag(R.id.to_lock).
        holder.lockIcon.setTag(holder.lockIcon.getId(),position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    private Bitmap getAppIcon(AppInfo app) {
        return IconLoader.getInstance().loadIcon(context, app.getPackageName());
    }

    private class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        ImageView icon;
        TextView title;
        ImageView lockIcon;
        RelativeLayout container;
        int position;

        AppViewHolder(View itemView) {
            super(itemView);
            icon =  itemView.findViewById(R.id.app_icon);
            title = itemView.findViewById(R.id.app_title);
            lockIcon = itemView.findViewById(R.id.to_lock);
            container = itemView.findViewById(R.id.item_lockapp);
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View arg0) {
            if(itemClickListener!=null){
                itemClickListener.onItemClick(position);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener!=null){
                itemClickListener.onItemClick(position);
            }
            // Returning true consumes the long press, so no tap follows it.
            return true;
        }
    }

}
