package net.quadavo;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's part: Android filters a list on a background thread and publishes the result on the
 * main looper later, which the app's onQueryTextChange counts on (it restores the full list right
 * after asking for the filter). Robolectric's ShadowFilter filters at once; this runs Android's own.
 * Registered in robolectric.properties; a test waits for the result with Host.idleUntil.
 */
@Implements(Filter.class)
public class ShadowAsyncFilter {

    @RealObject
    private Filter real;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, real).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
