package net.quadavo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (README): launches the activity that the manifest names as
 * launcher, the way Android does, and shows what is on the screen: its texts here, and a picture of
 * the window in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(Host.screenText(activity.getWindow().getDecorView()));
        File png = new File("target/start.png");
        Host.savePng(activity, png);
        System.out.println("== screen saved to " + png.getPath() + " ==");
    }
}
