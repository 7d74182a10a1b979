package net.quadavo;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private RecordsFixture server;

    @Before
    public void setUp() throws Exception {
        server = new RecordsFixture();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void firstLoginThenSyncFillsTheDashboardLists() throws Exception {
        Activity dashboard = Session.login("hw07", "neem42");
        assertNotNull(dashboard);
        assertEquals(dashboard.getString(R.string.syncDataCompleted), Session.sync(dashboard));
    }
}
