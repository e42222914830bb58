/*
 * The lock-screen city search. The keyboard's search key and the button both trim the text and
 * call search, which sends the query and the locale to WeatherApi. The callback posts to the main
 * thread, where showResults rebuilds one clickable row per city. Picking a row passes that city to
 * the listener, if one is set. release drops result posts that are still queued.
 */
package com.jalvavo.newcleaner.smartLock.screenlock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.smartLock.weather.WeatherApi;
import com.jalvavo.newcleaner.smartLock.weather.bean.SearchCityEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * The city search of the lock screen: the typed name is looked up through WeatherApi and each
 * match is listed; picking one hands it to the SearchListener.
 */
public class SearchCard extends ScreenLockModule implements TextView.OnEditorActionListener {

    public interface SearchListener {
        void toggleSearchMode(SearchCityEntity city);
    }

    private SearchListener searchListener;
    private EditText input;
    private LinearLayout resultList;
    /**
     * Network callbacks may arrive off the main thread, so results are posted through this handler
     * before any view is touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SearchCard(Context context, ViewGroup holder) {
        // initViews runs inside this super call, so the view fields are set before the constructor
        // returns; the listener stays null until setSearchListener is called.
        super(context, holder);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    @Override
    public void initViews() {
        input = (EditText) rootView.findViewById(R.id.screenlock_location_content);
        resultList = (LinearLayout) rootView.findViewById(R.id.screenlock_search_list);
        input.setOnEditorActionListener(this);
        rootView.findViewById(R.id.screenlock_search_button).setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    public void showSearch() {
        input.requestFocus();
    }

    public void reset() {
        input.setText("");
        resultList.removeAllViews();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; returning false lets other actions get their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(v.getText().toString().trim());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.screenlock_search_button) {
            search(input.getText().toString().trim());
        }
    }

    public void search(String name) {
        // Input that is blank after trimming sends no request.
        if (name.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("q", name);
        // Locale.toString gives forms such as en_US.
        params.put("language", context.getResources().getConfiguration().locale.toString());
        WeatherApi.getInstance().searchCities(params, new WeatherApi.WeatherCallback<SearchCityEntity[]>() {
            @Override
            public void onSuccess(final SearchCityEntity[] cities) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResults(cities);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
            }
        }, true);
    }

    private void showResults(SearchCityEntity[] cities) {
        // Old rows are removed first, so a null or empty reply leaves an empty list.
        resultList.removeAllViews();
        if (cities == null) {
            return;
        }
        for (final SearchCityEntity city : cities) {
            TextView row = new TextView(context);
            row.setText(city.getDisplayName());
            row.setTextColor(context.getResources().getColor(R.color.white));
            // Padding is in raw pixels, not dp, so the row height varies with screen density.
            row.setPadding(0, 24, 0, 24);
            // Each row's listener captures its own city through the final loop variable.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchListener != null) {
                        searchListener.toggleSearchMode(city);
                    }
                }
            });
            resultList.addView(row);
        }
    }

    @Override
    public void release() {
        // A null token matches everything, so every queued post on this handler is removed.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
