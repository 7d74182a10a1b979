/*
 * Robolectric tests of the login screen: a first login checked by the fixture server and later
 * ones checked against the local user table, the message for each refused attempt, refusal when
 * permissions are denied, Remember me and the language choice kept for the next start, local data
 * kept for the same user and cleared for a new one, and the exit confirmation from back.
 * messageAfterLogin waits for the toast that follows a login attempt, and dashboardsOpened counts
 * the dashboard starts so a test can show that a refusal opened nothing.
 */
package net.quadavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioButton;

import net.quadavo.db.DBAdapter;
import net.quadavo.db.DBHelper;
import net.quadavo.db.SharedPref;
import net.quadavo.sfqueue.SFQueueProcessingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static net.quadavo.Visit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final RecordsFixture server = new RecordsFixture();

    /** Types the id and password, presses login and returns the message that follows. */
    private static String messageAfterLogin(Activity login, String user, String password) {
        // Clearing old toasts keeps one from an earlier attempt from passing as this attempt's
        // answer.
        ShadowToast.reset();
        Session.typeLogin(login, user, password);
        // The check can wait on a server reply, so the helper idles for at most 10 s; if no toast
        // came it returns null.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** How many dashboards the login screen opened; takes the intents it started. */
    private static int dashboardsOpened(Activity login) {
        int opened = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains them and a
        // later call counts only newer starts.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            // Intents with no component, or one for another activity, add nothing to the count.
            opened += i.getComponent() != null && i.getComponent().getClassName().equals(QuadaVoActivity.class.getName()) ? 1 : 0;
        }
        return opened;
    }

    @Test
    public void firstLoginIsCheckedByTheServerThenByTheLocalTable() throws Exception {
        Activity dashboard = Session.login("hw07", "neem42");
        assertNotNull(dashboard);
        // without Remember me no password is kept, and the user table holds only its hash
        assertNull(SharedPref.get_CurrentUserPassword(dashboard));
        SQLiteDatabase file = new DBHelper(dashboard).getReadableDatabase();
        assertNotEquals("neem42", DatabaseUtils.stringForQuery(file, "SELECT password FROM user", null));
        DBAdapter db = new DBAdapter(dashboard).Open();
        // 3 is what checkIfUserPresentInDB returns for a stored user with this password; these
        // tests see 1 for a wrong password and after the database is recreated.
        assertEquals(3, db.checkIfUserPresentInDB("hw07", "neem42"));
        assertEquals(Arrays.asList("Belur", "Halebidu"), db.getVillageList("hw07"));
        db.Close();
        server.close();
        // With the server closed, the second login succeeds from the local user table alone.
        assertNotNull(Session.login("hw07", "neem42"));
        Activity login = Host.launch();
        // Offline, a wrong password is still refused against the stored hash.
        assertEquals(login.getString(R.string.wrong_password), messageAfterLogin(login, "hw07", "neem41"));
        assertEquals(0, dashboardsOpened(login));
    }

    @Test
    public void eachRefusedLoginShowsItsMessage() throws Exception {
        Activity login = Host.launch();
        // An id of only a space counts as no id.
        assertEquals(login.getString(R.string.userid_err), messageAfterLogin(login, " ", "neem42"));
        assertEquals(login.getString(R.string.password_err), messageAfterLogin(login, "hw07", ""));
        // hw99 is unknown to the fixture server, which refuses it.
        assertEquals(login.getString(R.string.userid_not_available), messageAfterLogin(login, "hw99", "neem42"));
        assertEquals(login.getString(R.string.wrong_password), messageAfterLogin(login, "hw07", "neem41"));
        assertEquals(1, new DBAdapter(login).Open().checkIfUserPresentInDB("hw07", "neem41"));
        server.close();
        // hw07 never logged in successfully in this test, so with the server closed there is no
        // local record and the network error shows.
        assertEquals(login.getString(R.string.enetunreach), messageAfterLogin(login, "hw07", "neem42"));
        assertEquals(0, dashboardsOpened(login));
    }

    @Test
    public void withoutThePermissionsTheLoginIsRefused() {
        // The activity is built directly here, not launched through Host, so the permission
        // request it makes can be answered by hand.
        Host.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Each requested permission is answered as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(login.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.runtime_permissions_error), messageAfterLogin(login, "hw07", "neem42"));
    }

    @Test
    public void aPauseWithoutAStopStillOpensOneDashboard() {
        Host.reset();
        // Pausing and resuming without a stop must not leave a second login in flight.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().pause().resume().get();
        Host.grantRequestedPermissions(login);
        Session.typeLogin(login, "hw07", "neem42");
        // The test waits up to 60 s for the first start, then idles so that any second start would
        // also be counted.
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 60000);
        Host.idle();
        assertEquals(1, dashboardsOpened(login));
    }

    @Test
    public void anUpgradeOfTheDatabaseStartsItAfresh() {
        Activity dashboard = Session.login("hw07", "neem42");
        DBHelper helper = new DBHelper(dashboard);
        // Upgrading from version 1 to 2 recreates the tables, so the stored user is gone.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(1, new DBAdapter(dashboard).Open().checkIfUserPresentInDB("hw07", "neem42"));
    }

    @Test
    public void rememberMeFillsTheFieldsAtTheNextStart() {
        Activity login = Host.launch();
        login.findViewById(R.id.checkBox).performClick();
        Session.typeLogin(login, "hw07", "neem42");
        assertNotNull(Session.dashboardAfter(login));
        // A fresh launch reads the id and password stored by Remember me.
        Activity again = Host.launch();
        assertEquals("hw07", text(again, R.id.editlogin));
        assertEquals("neem42", text(again, R.id.editpasscode));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void theSameUserKeepsTheLocalDataAndADifferentUserClearsIt() throws Exception {
        Session.loggedInAndSynced(server);
        Activity dashboard = Session.login("hw07", "neem42");
        DBAdapter db = new DBAdapter(dashboard).Open();
        // The sync loaded four linelist records for hw07.
        assertEquals(4, db.getRecordCount("linelist"));
        // The fixture now answers as hw08, so the next login belongs to a different user.
        server.data.getJSONObject("user").put("userid", "hw08");
        dashboard = Session.login("hw08", "neem42");
        assertNotNull(dashboard);
        db = new DBAdapter(dashboard).Open();
        assertEquals(0, db.getRecordCount("linelist"));
        // Logging in as a different user empties both the linelist and product_catalog tables.
        assertEquals(0, db.getRecordCount("product_catalog"));
        assertEquals(3, db.checkIfUserPresentInDB("hw08", "neem42"));
    }

    @Test
    public void kannadaChosenAtLoginIsKeptForTheNextScreensAndTheNextStart() {
        Activity login = Host.launch();
        login.findViewById(R.id.radioKannada).performClick();
        Session.typeLogin(login, "hw07", "neem42");
        Activity dashboard = Session.dashboardAfter(login);
        // The dashboard's text is in Kannada once that language is chosen at login.
        assertTrue(Host.screenText(dashboard.getWindow().getDecorView()).contains("ಡೇಟಾ ಸಿಂಕ್\n"));
        Activity again = Host.launch();
        assertTrue(((RadioButton) again.findViewById(R.id.radioKannada)).isChecked());
        assertEquals("ಲಾಗಿನ್", text(again, R.id.loginbtn));
    }

    @Test
    public void backAsksThenYesStopsTheUploadServiceAndCloses() {
        Activity login = Host.launch();
        login.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.exit_maya), shadowOf(ask).getMessage());
        // The negative button dismisses the question and leaves the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent stopped = shadowOf(login.getApplication()).getNextStoppedService();
        // The positive button stops the upload queue service before the screen finishes.
        assertEquals(SFQueueProcessingService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
