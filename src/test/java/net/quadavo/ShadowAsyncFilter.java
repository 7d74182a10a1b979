package net.quadavo;

import android.os.Handler;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's part: Android filters a list on a background thread and publishes the result on the
 * main looper later. Robolectric's ShadowFilter filters at once; this runs Android's own, and lets
 * filter() return only once the background thread has filtered, the order that a quick worker
 * gives on a device, so that what the app's code does after asking for a filter comes too late for
 * the filtering. Registered in robolectric.properties; a test waits for the result with
 * Host.idleUntil.
 */
@Implements(Filter.class)
public class ShadowAsyncFilter {

    @RealObject
    private Filter real;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        FilterReflector filter = reflector(FilterReflector.class, real);
        filter.filter(constraint, listener);
        CountDownLatch filtered = new CountDownLatch(1);
        if (new Handler(filter.getThreadHandler().getLooper()).post(filtered::countDown)) {
            try {
                filtered.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);

        @Accessor("mThreadHandler")
        Handler getThreadHandler();
    }
}
