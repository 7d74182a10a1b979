/*
 * Drives a product sale through the app's screens under Robolectric. From a synced dashboard a
 * test opens the client list and picks a client. It then sets quantities on each product row's
 * number picker, submits to the cart, and submits the cart through the SMS confirmation to a new
 * dashboard. Afterwards it opens the app's database to check the user's sales counter, the sale
 * queued for product_sale/create.php, the stored product sales and their item rows. The row
 * helpers lay the list out again on every call, so each reads the rows as the list shows them
 * after filtering or clicks.
 */
package net.quadavo;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.quadavo.db.DBAdapter;
import net.quadavo.productsales.ProductSales;
import net.quadavo.productsales.ShoppingCartActivity;
import net.quadavo.sfqueue.StoreAndForwardQueueBean;
import net.quadavo.utils.NumberPicker;
import net.quadavo.utils.Utils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static net.quadavo.Visit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product sale: the product list, its search, the cart, and the sale saved and queued. */
@RunWith(RobolectricTestRunner.class)
public class ProductSaleTest {

    /**
     * A fresh server with records.json's data for each test; the test may change that data in
     * place before the sync reads it.
     */
    @Rule
    public final RecordsFixture server = new RecordsFixture();

    @Test
    public void sellsPickedQuantitiesThroughTheCartAndQueuesTheSale() throws Exception {
        // The chosen client's id shows up below as "hw07 1 2", and its phone as 9811100002.
        Activity products = productsFor(Session.loggedInAndSynced(server), "Kala Rao");
        ListView list = products.findViewById(R.id.productlist_view);
        String shown = Host.screenText(list);
        // Each row reads as name, the Rs. label and unit price on separate lines: Soap at 20.0,
        // Toothpaste at 35.0.
        assertTrue(shown, shown.contains("Soap\nRs.\n20.0") && shown.contains("Toothpaste\nRs.\n35.0"));

        products.findViewById(R.id.productOrderSubmit).performClick();
        // With nothing picked yet, submit answers with the cart-empty toast.
        assertEquals(products.getString(R.string.cart_empty), ShadowToast.getTextOfLatestToast());

        // Four presses of plus and then one of minus leave Soap at 3.
        press(list, "Soap", 2, 4);
        press(list, "Soap", 0, 1);
        // The query goes through the list's filter, which ShadowAsyncFilter makes publish later,
        // so the count is polled rather than read at once.
        products.findViewById(R.id.search).performClick();
        Host.idle();
        Host.find(products.getWindow().getDecorView(), SearchView.class).setQuery("TOOTH", false);
        // The upper-case query still finds Toothpaste, so the match ignores case.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("Toothpaste", ((TextView) row(list, 0).findViewById(R.id.listview_product_name)).getText().toString());
        // Toothpaste is picked while it is the only row shown; the cart later holds both picks, so
        // quantities outlast the filter changes.
        press(list, "Toothpaste", 2, 2);
        // clearing the box after a narrower search shows every product again, once the filter
        // publishes: the shown list does not change before the list is told
        Host.find(products.getWindow().getDecorView(), SearchView.class).setQuery("", false);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        // the list's own filter starts each search from every product
        ((Filterable) list.getAdapter()).getFilter().filter("TOOTH");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        ((Filterable) list.getAdapter()).getFilter().filter("");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));

        products.findViewById(R.id.productOrderSubmit).performClick();
        Activity cart = Host.next(products);
        assertEquals(ShoppingCartActivity.class, cart.getClass());
        assertEquals("Kala Rao", text(cart, R.id.cartClientName));
        // 3 soaps at 20.0 and 2 toothpastes at 35.0: 5 items, and 60.0 + 70.0 = 130.0 after the
        // rupee sign.
        assertEquals("5 " + cart.getString(R.string.items) + " | " + cart.getString(R.string.price) + " \u20B9 130.0",
                text(cart, R.id.cartTotal));
        ListView lines = cart.findViewById(R.id.cartlist_view);
        // One line per picked product, in list order, with its quantity and subtotal.
        assertEquals("[Soap 3 60.0, Toothpaste 2 70.0]", cartLines(lines).toString());

        // The SMS goes to the chosen client's phone with the cart total; the dashboard that opens
        // afterwards is a new activity.
        Activity dashboard = submit(cart, "9811100002", "130.0");
        assertEquals(QuadaVoActivity.class, dashboard.getClass());
        DBAdapter db = new DBAdapter(dashboard).Open();
        // The counter reads 2 after this sale, the number the sale id ends with.
        assertEquals(2, db.getSalesCounters("hw07"));
        JSONObject queued = queuedSale(db, 0);
        // The sale id is the client id followed by the counter value this sale took.
        assertEquals("hw07 1 2 2", queued.getString("saleId"));
        assertEquals("hw07 1 2", queued.getString("clientId"));
        assertEquals("hw07", queued.getString("hnId"));
        assertEquals(Utils.getCurrentDateForServer(), queued.getString("saleDate"));
        assertEquals(130.0, queued.getDouble("totalSaleAmount"), 0);
        // 22.0 is 3 × 4.0 for soap plus 2 × 5.0 for toothpaste; the second test's 48.0 for 12
        // soaps gives the 4.0.
        assertEquals(22.0, queued.getDouble("totalMarginAmount"), 0);
        assertEquals(2, queued.getInt("salesIdCounter"));
        // The client has two product sales stored; the one just made is the second, with today's
        // date in server format.
        List<ProductSales> sales = db.getProductSalesRecordsForClient("hw07 1 2");
        assertEquals(2, sales.size());
        assertEquals(130.0, sales.get(1).totalSaleAmount, 0);
        assertEquals(Utils.getCurrentDateForServer(), sales.get(1).saleDate);
        // Item rows keep product ids, S1 for soap and T2 for toothpaste, each with its picked
        // quantity.
        assertEquals("[S1 3, T2 2]", saleItems(db, "hw07 1 2 2"));
        db.Close();
    }

    /**
     * The cart counts typed quantities and skips a cleared field; each sale takes the next number of the
     * user's counter; today's sales reach the revenue report.
     */
    @Test
    public void cartTotalsTypedQuantitiesAndEachSaleTakesTheNextCounter() throws Exception {
        // The user record holds the counter as a string; set before login, it makes the next two
        // sales take 8 and 9.
        server.data.getJSONObject("user").put("salesIdCounter", "7");
        Activity products = productsFor(Session.loggedInAndSynced(server), "Kala Rao");
        ListView list = products.findViewById(R.id.productlist_view);
        // Typing in the picker's field sets a quantity without the buttons; 12 soaps at 20.0 give
        // 240.0.
        picker(list, "Soap").valueText.setText("12");
        // An emptied field adds no line to the cart, as the one-line list below shows.
        picker(list, "Toothpaste").valueText.setText("");
        products.findViewById(R.id.productOrderSubmit).performClick();
        Activity cart = Host.next(products);
        assertEquals("12 " + cart.getString(R.string.items) + " | " + cart.getString(R.string.price) + " \u20B9 240.0",
                text(cart, R.id.cartTotal));
        assertEquals("[Soap 12 240.0]", cartLines(cart.findViewById(R.id.cartlist_view)).toString());
        Activity dashboard = submit(cart, "9811100002", "240.0");

        // The dashboard from the first submit starts the second sale, this time for client "hw07 1
        // 1" with phone 9811100001.
        products = productsFor(dashboard, "Manju Rao");
        press(products.findViewById(R.id.productlist_view), "Toothpaste", 2, 1);
        products.findViewById(R.id.productOrderSubmit).performClick();
        dashboard = submit(Host.next(products), "9811100001", "35.0");

        DBAdapter db = new DBAdapter(dashboard).Open();
        // Two sales from 7 leave the counter at 9; the queued sales come in order, each with its
        // own client id and counter.
        assertEquals(9, db.getSalesCounters("hw07"));
        JSONObject first = queuedSale(db, 0), second = queuedSale(db, 1);
        assertEquals("hw07 1 2 8", first.getString("saleId"));
        assertEquals(48.0, first.getDouble("totalMarginAmount"), 0);
        assertEquals("hw07 1 1 9", second.getString("saleId"));
        assertEquals(35.0, second.getDouble("totalSaleAmount"), 0);
        assertEquals("[S1 12]", saleItems(db, "hw07 1 2 8"));
        assertEquals("[T2 1]", saleItems(db, "hw07 1 1 9"));
        db.Close();

        dashboard.findViewById(R.id.btnreports).performClick();
        // Row 0 of the revenue table is the header, so row 1 is today's; its cells 1 and 2 hold
        // revenue and margin.
        TableRow todayRow = (TableRow) ((TableLayout) Host.next(dashboard).findViewById(R.id.tableHNRevenue)).getChildAt(1);
        // 275.0 = 240.0 + 35.0, and 53.0 = 48.0 + 5.0 for the one toothpaste, both sales being
        // today's.
        assertEquals("275.0 53.0", ((TextView) todayRow.getChildAt(1)).getText() + " " + ((TextView) todayRow.getChildAt(2)).getText());
    }

    /** Dashboard, products button, then the client's row: the product list. */
    private static Activity productsFor(Activity dashboard, String client) {
        dashboard.findViewById(R.id.btnproduct).performClick();
        Activity clients = Host.next(dashboard);
        ListView list = clients.findViewById(R.id.linelistinglist_view);
        // populateItems lays the adapter's rows out as child views so they can be read and
        // clicked.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the name plus the newline after it means the row's whole first line must
            // equal the name.
            if (Host.screenText(list.getChildAt(i)).startsWith(client + "\n")) {
                // Position and id are both the row index.
                list.performItemClick(list.getChildAt(i), i, i);
                return Host.next(clients);
            }
        }
        throw new AssertionError("no row for " + client);
    }

    private static View row(ListView list, int i) {
        // Past the last laid-out row getChildAt gives null, which ends the loops in picker and
        // cartLines.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    private static NumberPicker picker(ListView list, String product) {
        for (int i = 0; row(list, i) != null; i++) {
            if (((TextView) row(list, i).findViewById(R.id.listview_product_name)).getText().toString().equals(product)) {
                // The picker is the unitsSold view of the matching row.
                return row(list, i).findViewById(R.id.unitsSold);
            }
        }
        throw new AssertionError("no row for " + product);
    }

    /** Presses the picker's minus (0) or plus (2) button. */
    private static void press(ListView list, String product, int button, int times) {
        for (int i = 0; i < times; i++) {
            picker(list, product).getChildAt(button).performClick();
        }
    }

    /** Each cart line as "name quantity subtotal". */
    private static List<String> cartLines(ListView lines) {
        List<String> found = new ArrayList<>();
        for (int i = 0; row(lines, i) != null; i++) {
            View line = row(lines, i);
            // Only rows with a subtotal view are cart lines; any other row the list holds is
            // skipped.
            if (line.findViewById(R.id.cart_subTotal) != null) {
                found.add(((TextView) line.findViewById(R.id.cart_product_name)).getText() + " "
                        + ((TextView) line.findViewById(R.id.cart_quantity)).getText() + " "
                        + ((TextView) line.findViewById(R.id.cart_subTotal)).getText());
            }
        }
        return found;
    }

    /**
     * Presses submit and reads the confirmation: the SMS app opens to the client's phone with the
     * order total, and OK opens the dashboard that follows.
     */
    private static Activity submit(Activity cart, String phone, String total) {
        cart.findViewById(R.id.cartOrderSubmit).performClick();
        assertEquals(cart.getString(R.string.sales_record_submit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The expected SMS text carries the total as the cart showed it, e.g. "Order total is: Rs
        // 130.0".
        return Visit.smsThenOk(cart, phone, "Order total is: Rs " + total);
    }

    private static JSONObject queuedSale(DBAdapter db, int n) throws Exception {
        List<JSONObject> sales = new ArrayList<>();
        for (StoreAndForwardQueueBean row : db.fetchAlldatafromqueue()) {
            // Only entries queued for the sale create path count; n is the position among them,
            // and too large an n throws.
            if (row.getServeruri().equals("product_sale/create.php")) {
                sales.add(new JSONObject(row.getJsonobjectdata()));
            }
        }
        return sales.get(n);
    }

    private static String saleItems(DBAdapter db, String saleId) {
        List<String> items = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "select productId, productQuantity from product_sale_item where saleId = ? order by productId", new String[]{saleId})) {
            while (c.moveToNext()) {
                items.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        db.close();
        return items.toString();
    }
}
