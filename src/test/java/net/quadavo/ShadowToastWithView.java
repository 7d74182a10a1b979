package net.quadavo;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: Android gives apps that target SDK 29 or lower a toast with the old view, a
 * group holding the message's TextView, which Utils.showToast reads. Robolectric's toast has none.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        view.addView(new TextView(context));
        toast.setView(view);
        return toast;
    }
}
