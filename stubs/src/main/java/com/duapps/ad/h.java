// Stand-in for DU ads' native ad (obfuscated name h; the DU SDK is not served): a(e) sets the
// listener, f() loads ("no fill" unless DuAdNetwork.setFill was called), d() tells whether it is
// loaded, j() title, k() text, m() image url, l() icon url, o() button text, n() rating,
// a(View) makes the view clickable, e() undoes that, g() destroys.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

public class h {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private e listener;
    private String title;
    private View registered;

    public h(Context context, int pid) {
    }

    public void a(e listener) {
        this.listener = listener;
    }

    public void f() {
        final String fill = DuAdNetwork.getFillTitle();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                title = fill;
                if (fill != null) listener.onAdLoaded(h.this);
                else listener.onError(h.this, b_2.k);
            }
        });
    }

    public boolean d() {
        return title != null;
    }

    public String j() { return title; }
    public String k() { return null; }
    public String m() { return null; }
    public String l() { return null; }
    public String o() { return null; }
    public float n() { return 0f; }

    public void a(View view) {
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(h.this);
            }
        });
    }

    public void e() {
        if (registered != null) registered.setOnClickListener(null);
        registered = null;
    }

    public void g() {
        e();
        listener = null;
        title = null;
    }
}
