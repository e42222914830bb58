/*
 * Presents a store of themes in a two-column grid, filling it first from the theme list cached in
 * AppLockPreferences and then refreshing it through ThemeRemoteFetcher. onCreate must run
 * ScreenUtils.init before computeSpacing, and setupViews before loadThemes, because loadThemes
 * hands the adapter to the RecyclerView that setupViews looked up. Fetch results arrive on a
 * background thread and are posted through the handler to the thread that created it, where the
 * adapter is filled and showState switches between the loading, retry and list views. Tapping a
 * tile opens ThemeDetailActivity, and EventBus events either redraw the grid or close the screen.
 */
package com.jalvavo.newcleaner.applock.module.theme.store;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.data.AppLockPreferences;
import com.jalvavo.newcleaner.applock.module.event.AppLockEvent;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemesInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.local.ActivityLocalRequestThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.remote.ThemeRemoteFetcher;
import com.jalvavo.newcleaner.applock.utils.ScreenUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class ThemeStoreActivity extends BaseApplockActivity implements View.OnClickListener, ThemeStoreAdapter.OnThemeClickListener {

    /**
     * Divides the screen width into spacing units; ThemeStoreAdapter uses the same divisor, so
     * tile height scales with the same unit as the gaps.
     */
    protected static final int DENSITY_DIVISOR = 53;

    private RecyclerView themeList;
    private View loadingView;
    private View retryView;

    private ThemeStoreAdapter adapter;
    /**
     * Gap in pixels between tiles, fixed once in onCreate; on a 1080-pixel-wide screen it is 1080
     * / 53 = 20 with integer division.
     */
    private int spacing;
    /**
     * Created in loadThemes on the calling thread's looper, which is the main thread when reached
     * from onCreate, so runnables posted from fetch callbacks touch views on that thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before computeSpacing, which reads ScreenUtils.screenWidth.
        ScreenUtils.init(this);
        spacing = computeSpacing();
        setContentView(R.layout.activity_theme_store);
        setupViews();
        loadThemes();
        // Registered last and unregistered in onDestroy, so onThemeChanged can only fire between
        // those two points.
        EventBus.getDefault().register(this);
    }

    private void setupViews() {
        loadingView = findViewById(R.id.loadingView);
        retryView = findViewById(R.id.retry_view);
        findViewById(R.id.retry_text_view).setOnClickListener(this);
        themeList = (RecyclerView) findViewById(R.id.theme_list);
        // Two columns per row; the item decoration below relies on even positions being the left
        // column.
        themeList.setLayoutManager(new GridLayoutManager(this, 2));
        themeList.setHasFixedSize(true);

        // Two-column grid: outer edges get the full spacing, the gap between columns is split in half
        themeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childPosition = parent.getChildAdapterPosition(view);

                // With spacing 20, position 0 gets left 20, top 20, right 10, bottom 20, and
                // position 1 mirrors it; later rows get top 0 because the row above already
                // supplies a bottom of 20. An odd spacing such as 21 gives half gaps of 10, so the
                // middle gap is 20.
                if (childPosition == 0) {
                    outRect.set(spacing, spacing, spacing / 2, spacing);
                } else if (childPosition == 1) {
                    outRect.set(spacing / 2, spacing, spacing, spacing);
                } else if (childPosition % 2 == 0) {
                    outRect.set(spacing, 0, spacing / 2, spacing);
                } else {
                    outRect.set(spacing / 2, 0, spacing, spacing);
                }
            }

        });
    }

    private int computeSpacing() {
        return ScreenUtils.screenWidth / DENSITY_DIVISOR;
    }

    private void loadThemes() {
        handler = new Handler(Looper.myLooper());
        RequestThemesInfo themes = AppLockPreferences.getInstance(this).getCachedThemes();
        adapter = new ThemeStoreAdapter();
        themeList.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // An absent, null or empty cached list counts as no cache, so the loading view is shown
        // and a failed fetch leads to the retry view.
        if (themes == null || themes.getThemes() == null || themes.getThemes().size() == 0) {
            fetchThemes(false, false);
        } else {
            // Show the cached themes right away and refresh them from the server a second later
            adapter.setItems(themes.getThemes());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing hasCache true keeps the cached grid on screen: no loading view
                    // appears, and a failure only logs.
                    fetchThemes(true, false);
                }
            }, 1000);
        }
    }

    /**
     * hasCache suppresses both the loading state and the error state; fromRetry only decides
     * whether the outcome is reported as a retry to analytics.
     */
    private void fetchThemes(final boolean hasCache, final boolean fromRetry) {
        if (!hasCache) {
            showState(ViewState.Loading);
        }
        new ThemeRemoteFetcher().fetch(this, new ThemeRemoteFetcher.ThemesCallback() {
            @Override
            public void onSuccess(final RequestThemesInfo info) {
                // Runs on the fetcher's background thread; the extra local entry is appended after
                // the server themes and saved with them, so the next cached load also contains it.
                info.getThemes().add(new ActivityLocalRequestThemeInfo());
                AppLockPreferences.getInstance(ThemeStoreActivity.this).saveThemes(info);
                // Adapter and view changes are posted through handler because this callback does
                // not run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(info.getThemes());
                        showState(ViewState.Success);
                    }
                });
                if (fromRetry) {
                    // A successful retry reports status "no" for the network-failed event, while a
                    // failed retry below reports "yes".
                    UltraAnalytics.newEvent("theme_network_failed").addParam("status","no").report();
                }
            }

            @Override
            public void onError(int code, String message) {
                // When a cache was shown, the grid keeps displaying the older list and only the
                // log records the failure.
                if (!hasCache) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showState(ViewState.Error);
                        }
                    });
                }
                if (fromRetry) {
                    UltraAnalytics.newEvent("theme_network_failed").addParam("status","yes").report();
                }
                Logger.error(ThemeStoreActivity.class.getSimpleName(), "code :: " + code + "   message : " + message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry_text_view) {
            // A retry always passes through the loading state and counts as a retry for analytics.
            fetchThemes(false, true);
        }
    }

    private enum ViewState {
        Loading, Success, Error
    }

    /**
     * Exactly one of the three views is visible for each state.
     */
    private void showState(ViewState viewState) {
        switch (viewState) {
            case Loading:
                loadingView.setVisibility(View.VISIBLE);
                themeList.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                break;
            case Error:
                loadingView.setVisibility(View.GONE);
                themeList.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
                break;
            case Success:
                loadingView.setVisibility(View.GONE);
                themeList.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        openThemeDetail(position);
    }

    private void openThemeDetail(int position) {
        Intent intent = new Intent(this, ThemeDetailActivity.class);
        // The raw cast requires the adapter's list to be an ArrayList; the detail screen receives
        // every theme together with the tapped index rather than a single theme.
        intent.putParcelableArrayListExtra("themes_info", (ArrayList) adapter.getItems());
        intent.putExtra("theme_info_position", position);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onThemeChanged(AppLockEvent event) {
        // Type 6 rebinds every tile, so bindViewHolder recomputes the new and selected masks; type
        // 7 closes the screen.
        if (event.getType() == 6) {
            adapter.notifyDataSetChanged();
        }
        if (event.getType() == 7) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
