/*
 * Stand-in for the location-offers SDK's serial task queue (not served by any registry): tasks run
 * one after another, in order, on the main thread.
 */
package com.calravik.retail.android.internal.c;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public final class m {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger pending = new AtomicInteger();

    public void a(final k task) {
        pending.incrementAndGet();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.a();
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    /** True while tasks are pending. */
    public boolean a() {
        return pending.get() > 0;
    }
}
