/*
 * Opened with the theme list under themes_info and an index under theme_info_position. The bundled
 * theme is applied at once by resetting to the default, with no download. Any other theme waits
 * for ThemeDownloader's success; then apply() builds a ThemeInfo from the server's colour strings
 * and records where the unpacked background image is. Both paths end in onApplied.
 */
package com.jalvavo.newcleaner.applock.module.theme.store;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.module.event.AppLockEvent;
import com.jalvavo.newcleaner.applock.module.theme.ThemeManager;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.PatternThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.RequestThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.bean.ThemeInfo;
import com.jalvavo.newcleaner.applock.module.theme.store.remote.ThemeDownloader;
import com.jalvavo.newcleaner.virusengine.net.HttpClient;

import java.io.File;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * One theme of the store: its preview colour and an Apply button. Applying downloads and unpacks
 * the theme (ThemeDownloader), makes it the current theme, and tells the store (AppLockEvent 6).
 */
public class ThemeDetailActivity extends BaseApplockActivity implements View.OnClickListener {

    private RequestThemeInfo theme;
    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        ArrayList<RequestThemeInfo> themes = getIntent().getParcelableArrayListExtra("themes_info");
        int position = getIntent().getIntExtra("theme_info_position", 0);
        // Closes instead of crashing when the list is missing or the index is outside 0..size-1,
        // for example position 3 with 3 themes.
        if (themes == null || position < 0 || position >= themes.size()) {
            finish();
            return;
        }
        theme = themes.get(position);
        ((TextView) findViewById(R.id.theme_name)).setText(theme.getName());
        View preview = findViewById(R.id.theme_preview);
        // In the shown code only the bundled theme sets colorRes, since Gson skips that transient
        // field, so server themes use their BackgroundColor hex. With neither, the layout's own
        // background stays.
        if (theme.getThumbnails() != null && theme.getThumbnails().getColorRes() != 0) {
            preview.setBackgroundColor(getResources().getColor(theme.getThumbnails().getColorRes()));
        } else if (!TextUtils.isEmpty(theme.getBackgroundColor())) {
            preview.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
        }
        applyButton = (Button) findViewById(R.id.theme_apply);
        applyButton.setOnClickListener(this);
        // Applying the theme already in use is blocked; for the bundled id this holds when no
        // theme is stored.
        applyButton.setEnabled(!ThemeItemStatus.isCurrent(this, theme.getId()));
    }

    @Override
    public void onClick(View v) {
        if (theme.isLocal()) {
            // Null stores the default marker and the empty apply_theme clears any background image
            // path, so isCurrent then matches window_default.
            ThemeManager.getInstance().setCurrentTheme(this, null);
            LockPreferences.getInstance(this).setValue("apply_theme", "");
            onApplied();
            return;
        }
        // Disabled while downloading so a second tap cannot start another download; it is enabled
        // again only on error.
        applyButton.setEnabled(false);
        new ThemeDownloader().downloadTheme(this, theme.getId(), new HttpClient.DownloadListener() {
            @Override
            public void onError(String message) {
                applyButton.setEnabled(true);
                Toast.makeText(ThemeDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                apply();
            }
        });
    }

    private void apply() {
        ThemeInfo info = new ThemeInfo();
        info.setId(theme.getId());
        info.setBackgroundColorValue(theme.getBackgroundColor());
        if (!TextUtils.isEmpty(theme.getPatternColor())) {
            int regular = Color.parseColor(theme.getPatternColor());
            // Success reuses the regular colour, and a missing ErrorColor falls back to red:
            // PatternColor #FFFFFF with no ErrorColor gives white, red, white.
            int error = TextUtils.isEmpty(theme.getErrorColor()) ? Color.RED : Color.parseColor(theme.getErrorColor());
            info.setPatternTheme(new PatternThemeInfo(regular, error, regular));
        }
        // Made current before apply_theme is written; the previous theme moves to history with its
        // end time.
        ThemeManager.getInstance().setCurrentTheme(this, info);
        File background = new File(ThemeItemStatus.getUnzipDir(this, theme.getId()), "background.png");
        // Path of background.png inside the theme's unzip directory, or empty when the unpacked
        // files have no such image.
        LockPreferences.getInstance(this).setValue("apply_theme", background.exists() ? background.getPath() : "");
        onApplied();
    }

    private void onApplied() {
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new AppLockEvent(6));
        finish();
    }
}
