package net.quadavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** What a health worker does first, through the app's screens: log in, and sync from the server. */
public final class Session {

    private Session() {
    }

    /** Types the id and password on the login screen and presses login. */
    public static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editlogin)).setText(user);
        ((EditText) login.findViewById(R.id.editpasscode)).setText(password);
        login.findViewById(R.id.loginbtn).performClick();
    }

    /** Logs in from the app's start and returns the dashboard, or null when none opens. */
    public static Activity login(String user, String password) {
        Activity login = Host.launch();
        typeLogin(login, user, password);
        return dashboardAfter(login);
    }

    /** Waits for the login screen to open the dashboard, and opens it. */
    public static Activity dashboardAfter(Activity login) {
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 60000);
        Intent intent, dashboard = null;
        // the login screen opens itself again behind the dashboard: that one is left unopened
        while ((intent = shadowOf(login).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(QuadaVoActivity.class.getName())) {
                dashboard = intent;
            }
        }
        return dashboard == null ? null : Host.start(dashboard);
    }

    /** Presses sync on the dashboard, confirms when asked, and waits for the chain to end. */
    public static String sync(Activity dashboard) {
        ShadowToast.reset();
        dashboard.findViewById(R.id.btnsync).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A health worker logged in for the first time with the fixture's user, and synced. */
    public static Activity loggedInAndSynced(RecordsFixture server) throws Exception {
        Activity dashboard = login(server.data.getJSONObject("user").getString("userid"),
                server.data.getJSONObject("user").getString("password"));
        sync(dashboard);
        return dashboard;
    }
}
