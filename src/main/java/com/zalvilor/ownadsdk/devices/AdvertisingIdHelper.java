/*
 * Gets the advertising id by binding the Play services id service and calling it with raw binder
 * parcels, then stores the id under "GAID" with SharedPreferenceUtils. asyncGetGAId runs one
 * lookup on a new thread. getGAId only reads the stored value: it gives "" until a lookup has
 * succeeded, and the last stored id after that. One instance per process holds the application
 * context.
 */
package com.zalvilor.ownadsdk.devices;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.zalvilor.ownadsdk.utils.L;
import com.zalvilor.ownadsdk.utils.SharedPreferenceUtils;

/**
 * Reads the advertising id straight from the Play services id service, for when the Play services
 * client library is missing. The lookup runs on its own thread, since waiting for the binder
 * blocks; getGAId gives the last id found.
 */
public class AdvertisingIdHelper {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Created lazily in getInstance, under the class lock.
     */
    private static AdvertisingIdHelper instance;
    private final Context context;

    private AdvertisingIdHelper(Context context) {
        // The application context keeps the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdvertisingIdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdHelper(context);
        }
        return instance;
    }

    public void asyncGetGAId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GooglePlayServiceConnection connection = new GooglePlayServiceConnection();
                Intent intent = new Intent(ACTION).setPackage("com.google.android.gms");
                try {
                    // If binding is refused, nothing is stored and any earlier id stays.
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return;
                    IBinder binder = connection.getConnectedBinder();
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The interface token goes into the parcel first, ahead of the call.
                        data.writeInterfaceToken(DESCRIPTOR);
                        binder.transact(1, data, reply, 0);
                        // Rethrows an exception the service reported, so a failed call ends in the
                        // catch below without storing anything.
                        reply.readException();
                        SharedPreferenceUtils.addToSharedPreferences(context, "GAID", reply.readString());
                    } finally {
                        // The parcels are recycled and the service unbound even when the call
                        // throws.
                        reply.recycle();
                        data.recycle();
                        context.unbindService(connection);
                    }
                } catch (Exception e) {
                    // Any thrown failure is only logged through L, and getGAId keeps returning the
                    // previous value.
                    L.e(e, "advertising id service not reached");
                }
            }
        }, "HkGaid").start();
    }

    public String getGAId() {
        // Returns "" until a lookup has stored an id.
        return SharedPreferenceUtils.getValueOfSharedPreferences(context, "GAID", "");
    }
}
