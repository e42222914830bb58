// Stand-in for DU ads' interstitial (obfuscated name j; the DU SDK is not served): a(k) sets the
// listener, a() loads (code 1001 "no fill" unless DuAdNetwork.setFill was called), c() shows and
// reports present then dismissed, f() destroys.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.base.DuAdNetwork;

public class j {
    public enum a_2 { SCREEN }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private k listener;
    private boolean loaded;

    public j(Context context, int pid, a_2 type) {
    }

    public void a(k listener) {
        this.listener = listener;
    }

    public void a() {
        final boolean filled = DuAdNetwork.getFillTitle() != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                loaded = filled;
                if (filled) listener.onAdReceive();
                else listener.onAdFail(b_2.k.a());
            }
        });
    }

    public void c() {
        if (listener == null) return;
        if (!loaded) {
            listener.onAdFail(b_2.n.a());
            return;
        }
        loaded = false;
        listener.onAdPresent();
        listener.onAdDismissed();
    }

    public void f() {
        listener = null;
        loaded = false;
    }
}
