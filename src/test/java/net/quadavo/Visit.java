package net.quadavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import net.quadavo.db.DBAdapter;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.sfqueue.StoreAndForwardQueueBean;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A health worker's steps in a visit: the dashboard button, the client row, the form, the submit. */
final class Visit {

    private Visit() {
    }

    /** Logs in on the given login screen as the fixture's user and syncs. */
    static Activity dashboard(Activity login) throws Exception {
        Session.typeLogin(login, "hw07", "neem42");
        Activity dashboard = Session.dashboardAfter(login);
        assertEquals(dashboard.getString(R.string.syncDataCompleted), Session.sync(dashboard));
        return dashboard;
    }

    /** Presses the dashboard button and picks the client by first name; the form, or null when refused. */
    static Activity open(Activity dashboard, int button, String firstname) {
        ShadowToast.reset();
        dashboard.findViewById(button).performClick();
        Activity list = Host.next(dashboard);
        ListView rows = list.findViewById(R.id.linelistinglist_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((LineListingSurvey) rows.getAdapter().getItem(i)).firstname.equals(firstname)) {
                rows.performItemClick(null, i, i);
                return Host.next(list);
            }
        }
        throw new AssertionError(firstname + " is not in the list");
    }

    static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Types the value into the field, presses submit and returns the toast it shows, or null. */
    static String says(Activity form, int field, String value, int submit) {
        type(form, field, value);
        return submit(form, submit);
    }

    /** Types the value and returns the toast that typing shows, or null. */
    static String typed(Activity form, int field, String value) {
        ShadowToast.reset();
        type(form, field, value);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses submit and returns the toast it shows, or null. */
    static String submit(Activity form, int id) {
        ShadowToast.reset();
        form.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * After a good submit: the SMS app opened to the phone with a summary that holds each part, and
     * OK closes the form onto the dashboard, which is returned.
     */
    static Activity smsThenOk(Activity form, String phone, String... parts) {
        Intent sms = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + phone, sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        for (String part : parts) {
            assertTrue(body, body.contains(part));
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Activity dashboard = Host.next(form);
        assertTrue(dashboard instanceof QuadaVoActivity);
        return dashboard;
    }

    /** The upload queued for the uri, or already sent to the server by the queue service. */
    static JSONObject queued(RecordsFixture server, String uri) throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).Open();
        List<StoreAndForwardQueueBean> rows = db.fetchAlldatafromqueue();
        db.Close();
        for (StoreAndForwardQueueBean row : rows) {
            if (row.getServeruri().equals(uri)) {
                return new JSONObject(row.getJsonobjectdata());
            }
        }
        List<JSONObject> sent = server.postsTo(uri);
        assertEquals(uri, 1, sent.size());
        return sent.get(0);
    }

    /** The latest row of the table for the client, column by column, as stored now. */
    static ContentValues row(String table, String clientId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("quadavo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE client_id = ? ORDER BY rowid DESC", new String[]{clientId})) {
            assertTrue(table + " " + clientId, c.moveToFirst());
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        } finally {
            db.close();
        }
    }
}
