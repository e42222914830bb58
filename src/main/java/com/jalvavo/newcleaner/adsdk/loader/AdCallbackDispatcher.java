/*
 * Keeps two listener lists, one for page ad events and one for interstitial events, and fans each
 * event out to every listener still alive. Listeners are held through WeakReference, so
 * registering does not keep them alive. Once a listener is collected it is skipped on dispatch and
 * pruned the next time an add (or, for page callbacks, a remove) runs. Every add, remove and
 * dispatch synchronizes on the single instance. The copy-on-write lists let loops remove entries
 * while iterating, because each loop walks the snapshot taken when it began.
 */
package com.jalvavo.newcleaner.adsdk.loader;

import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.basemodule.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdCallbackDispatcher {
    /**
     * Holder idiom: INSTANCE is created when getInstance is first called, and class initialization
     * guarantees a single instance across threads.
     */
    private static class InstanceHolder {
        private static AdCallbackDispatcher INSTANCE = new AdCallbackDispatcher();
    }

    public static AdCallbackDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Entries are weak. A callback passed as an anonymous object that nothing else references can
     * be collected before any event reaches it.
     */
    private List<WeakReference<AdSdk.AdCallback>> adCallbacks = new CopyOnWriteArrayList<>();
    private List<WeakReference<AdSdk.InterstitialCallback>> interstitialCallbacks = new CopyOnWriteArrayList<>();

    private AdCallbackDispatcher() {
    }

    /**
     * Works in two passes. The first drops entries whose referent has been cleared. The second
     * checks by identity (==, not equals) whether this object is already present, and a new weak
     * entry is added only if it is not. Registering the same object twice therefore leaves one
     * entry, and it receives each event once.
     */
    public void addCallback(AdSdk.AdCallback callback) {
        synchronized (this) {
            boolean contained = false;
            for (WeakReference<AdSdk.AdCallback> listenerWeakReference : adCallbacks) {
                if (listenerWeakReference != null) {
                    if (listenerWeakReference.get() == null) {
                        // Removing inside the loop does not disturb it, because the iterator reads
                        // the snapshot taken when the loop started.
                        adCallbacks.remove(listenerWeakReference);
                    }
                }
            }
            for (WeakReference<AdSdk.AdCallback> listenerWeakReference : adCallbacks) {
                if (listenerWeakReference == null) {
                    continue;
                }
                AdSdk.AdCallback listener = listenerWeakReference.get();
                if (listener != null && listener == callback) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                adCallbacks.add(new WeakReference<>(callback));
            }
        }
    }


    /**
     * Cleared entries met on the way are pruned. The loop stops at the first identity match, and
     * since add keeps at most one entry per object, that match removes the callback completely.
     */
    public void removeCallback(AdSdk.AdCallback callback) {
        synchronized (this) {
            for (WeakReference<AdSdk.AdCallback> listenerWeakReference : adCallbacks) {
                if (listenerWeakReference == null) {
                    continue;
                }
                AdSdk.AdCallback listener = listenerWeakReference.get();
                if (listener == null) {
                    // drop cleared references, keep looking for the callback
                    adCallbacks.remove(listenerWeakReference);
                    continue;
                }
                if (listener == callback) {
                    adCallbacks.remove(listenerWeakReference);
                    break;
                }
            }
        }
    }

    /**
     * Same prune-then-identity-check as addCallback, applied to the interstitial list.
     */
    public void addInterstitialCallback(AdSdk.InterstitialCallback callback) {
        synchronized (this) {
            boolean contained = false;
            for (WeakReference<AdSdk.InterstitialCallback> listenerWeakReference : interstitialCallbacks) {
                if (listenerWeakReference != null) {
                    if (listenerWeakReference.get() == null) {
                        interstitialCallbacks.remove(listenerWeakReference);
                    }
                }
            }
            for (WeakReference<AdSdk.InterstitialCallback> listenerWeakReference : interstitialCallbacks) {
                if (listenerWeakReference == null) {
                    continue;
                }
                AdSdk.InterstitialCallback listener = listenerWeakReference.get();
                if (listener != null && listener == callback) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                interstitialCallbacks.add(new WeakReference<>(callback));
            }
        }
    }

    /**
     * Removes the first entry whose live referent is this same object. Entries that have already
     * been cleared stay until the next addInterstitialCallback prunes them.
     */
    public void removeInterstitialCallback(AdSdk.InterstitialCallback callback) {
        synchronized (this) {
            for (WeakReference<AdSdk.InterstitialCallback> listenerWeakReference : interstitialCallbacks) {
                if (listenerWeakReference == null) {
                    continue;
                }
                AdSdk.InterstitialCallback listener = listenerWeakReference.get();
                if (listener != null && listener == callback) {
                    interstitialCallbacks.remove(listenerWeakReference);
                    break;
                }
            }
        }
    }


    /**
     * Listeners run on the calling thread while the monitor is held. A listener may call add or
     * remove on the same thread because the monitor is reentrant. That change does not affect this
     * loop, which keeps iterating its starting snapshot.
     */
    public void dispatchAdClick(int type) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdSdk.AdCallback> listenerWeakReference : adCallbacks) {
                    if (listenerWeakReference != null) {
                        AdSdk.AdCallback adverCallback = listenerWeakReference.get();
                        // The logged size counts cleared entries too, so it can be larger than the
                        // number of listeners actually called.
                        Logger.debug(AdSdk.LOG_TAG, "onAdverClick mAdverCallbacks size is " + adCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onAdClick(type);
                        }
                    }
                }
            }
        }
    }

    public void dispatchAdLoaded(int type) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdSdk.AdCallback> listenerWeakReference : adCallbacks) {
                    if (listenerWeakReference != null) {
                        AdSdk.AdCallback adverCallback = listenerWeakReference.get();
                        Logger.debug(AdSdk.LOG_TAG, "onAdLoaded mAdverCallbacks size is " + adCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onAdLoaded(type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like dispatchAdLoaded, but it passes placementName through so a listener can tell which
     * placement of a type was filled.
     */
    public void dispatchAdLoadedWithId(int type,String placementName) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdSdk.AdCallback> listenerWeakReference : adCallbacks) {
                    if (listenerWeakReference != null) {
                        AdSdk.AdCallback adverCallback = listenerWeakReference.get();
                        Logger.debug(AdSdk.LOG_TAG, "onAdLoaded mAdverCallbacks size is " + adCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onAdLoadedWithId(type,placementName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Interstitial events go only to interstitialCallbacks; a page AdCallback never receives them.
     */
    public void dispatchInterstitialLoaded(int type) {
        synchronized (this) {
            if (interstitialCallbacks != null) {
                for (WeakReference<AdSdk.InterstitialCallback> listenerWeakReference : interstitialCallbacks) {
                    if (listenerWeakReference != null) {
                        AdSdk.InterstitialCallback adverCallback = listenerWeakReference.get();
                        Logger.debug(AdSdk.LOG_TAG, "onInterstitalAdLoaded mAdInterstitalCallbacks size is " + interstitialCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onInterstitialAdLoaded(type);
                        }
                    }
                }
            }
        }
    }

    public void dispatchInterstitialShown(int type) {
        synchronized (this) {
            if (interstitialCallbacks != null) {
                for (WeakReference<AdSdk.InterstitialCallback> listenerWeakReference : interstitialCallbacks) {
                    if (listenerWeakReference != null) {
                        AdSdk.InterstitialCallback adverCallback = listenerWeakReference.get();
                        Logger.debug(AdSdk.LOG_TAG, "onInterstitalAdShowed mAdInterstitalCallbacks size is " + interstitialCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onInterstitialAdShown(type);
                        }
                    }
                }
            }
        }
    }

    public void dispatchInterstitialClosed(int type) {
        synchronized (this) {
            if (interstitialCallbacks != null) {
                for (WeakReference<AdSdk.InterstitialCallback> listenerWeakReference : interstitialCallbacks) {
                    if (listenerWeakReference != null) {
                        AdSdk.InterstitialCallback adverCallback = listenerWeakReference.get();
                        // The referent is logged before the null check, so a cleared entry shows
                        // up as null here and is then skipped.
                        Logger.debug(AdSdk.LOG_TAG, "onInterstitalAdClosed adverCallback = " + adverCallback);
                        Logger.debug(AdSdk.LOG_TAG, "onInterstitalAdClosed mAdInterstitalCallbacks size is " + interstitialCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onInterstitialAdClosed(type);
                        }
                    }
                }
            }
        }
    }

}
