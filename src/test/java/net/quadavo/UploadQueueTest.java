/*
 * Checks that records queued in the database are posted to the fixture and deleted once sent.
 * Before each test one anemia visit and one sale are queued and the database closed; the tests
 * then run the queue through the service the app start triggers, or by calling processSFQueue
 * directly.
 */
package net.quadavo;

import android.content.Context;

import net.quadavo.db.DBAdapter;
import net.quadavo.sfqueue.SFQueueProcessing;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

    private static final String VISIT = "{\"client_id\":\"hw07-1-2\",\"hb_level\":\"10.5\"}";
    private static final String SALE = "{\"saleId\":\"hw07-2\",\"0\":{\"productId\":\"S1\",\"productQuantity\":2}}";

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final RecordsFixture server = new RecordsFixture();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        DBAdapter db = new DBAdapter(app).Open();
        db.insertRecordInSFQ(VISIT, "anemia/create.php", "POST");
        db.insertRecordInSFQ(SALE, "product_sale/create.php", "POST");
        db.Close();
    }

    /** The records waiting in the queue, or -1 while the upload has the database closed. */
    private long queued() {
        // Catching here lets idleUntil keep polling while the upload holds the database instead of
        // failing the test.
        try {
            return new DBAdapter(app).Open().getSFQRecordCount();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    private static void assertSent(RecordsFixture server) throws Exception {
        assertEquals(VISIT, server.postsTo("anemia/create.php").get(0).toString());
        assertEquals(SALE, server.postsTo("product_sale/create.php").get(0).toString());
        // Exactly two posts, so neither record was sent twice.
        assertEquals(2, server.posts.size());
    }

    @Test
    public void theServiceThatTheLoginStartsPostsEachQueuedRecordAndDeletesIt() throws Exception {
        Host.launch();
        assertEquals("SFQueue count:2", ShadowToast.getTextOfLatestToast());
        // Polls with a bound of 10000 until the queue is empty; false means the upload never
        // finished.
        assertTrue(Host.idleUntil(() -> queued() == 0, 10000));
        assertSent(server);
    }

    @Test
    public void withTheServerDownTheRecordsStayQueuedUntilItAnswers() throws Exception {
        server.close();
        // With nothing listening the records are kept; a later run against a new fixture sends
        // both and empties the queue.
        new SFQueueProcessing(app).processSFQueue();
        assertEquals(2, queued());
        try (RecordsFixture back = new RecordsFixture()) {
            new SFQueueProcessing(app).processSFQueue();
            assertEquals(0, queued());
            assertSent(back);
        }
    }
}
