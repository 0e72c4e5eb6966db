/*
 * Lazily builds one process-wide AnalyticsApi and hands the same object to every caller of
 * getInstance. The first successful call creates an AnalyticsImpl whose backend comes from the
 * application context and a small Bundle of options; later calls return that stored object.
 */
package app.analytics;

import C1.b_2;
import C1.e_2;

import M1.d_2;

import R0.a_2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzfb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsImpl implements AnalyticsApi {
    /**
     * Volatile so a thread reading outside the lock sees a fully constructed object once the field
     * is set.
     */
    private static volatile AnalyticsApi instance;
    final a_2 backend;
    final Map listeners;

    AnalyticsImpl(a_2 backendInstance) {
        Preconditions.checkNotNull(backendInstance);
        this.backend = backendInstance;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsApi getInstance(e_2 settings, Context context, d_2 registry) {
        Preconditions.checkNotNull(settings);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(registry);
        Preconditions.checkNotNull(context.getApplicationContext());
        // The outer check skips locking after setup; the inner check under the class lock stops
        // two threads that both saw null from each building a backend.
        if (instance == null) {
            synchronized (AnalyticsImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // The bundle carries "dataCollectionDefaultEnabled" (taken from settings.s())
                    // only when settings.t() is true; otherwise the backend is built from an empty
                    // bundle.
                    if (settings.t()) {
                        registry.a(b_2.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", settings.s());
                    }
                    instance = new AnalyticsImpl(zzfb.zza(context, bundle).zzb());
                }
            }
        }
        return instance;
    }
}
