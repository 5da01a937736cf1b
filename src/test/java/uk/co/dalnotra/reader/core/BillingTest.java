/*
 * Checks the library's purchase handling against a billing host that the tests control through
 * BillingStandInService.setOwned, reading each publication's purchaseStatus from PublicationStore.
 * Background work gets to run through repeated ReaderTest.settle calls, usually until an expected
 * status shows up, and each test opens its own PublicationListActivity. setUp installs the billing
 * host before any activity is built, and tearDown clears the owned product so that one test's
 * ownership does not carry into the next.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.BillingStandInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.stubs.BillingHost;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BillingHost.install(app);
    }

    @After
    public void tearDown() {
        BillingStandInService.setOwned(null);
    }

    /**
     * Waits up to 200 settles for the publication to reach the given status, then returns the
     * activity either way, so a status that is never reached shows up in the caller's assertions.
     */
    private PublicationListActivity openLibraryAndWaitFor(String code, int purchaseStatus) throws Exception {
        PublicationListActivity activity = Robolectric.buildActivity(PublicationListActivity.class).setup().get();
        for (int i = 0; i < 200 && PublicationStore.findByCode(code).purchaseStatus != purchaseStatus; i++) {
            ReaderTest.settle(1);
        }
        return activity;
    }

    private static View rowOf(PublicationListActivity activity, String code) {
        ListView list = (ListView) activity.findViewById(R.id.publication_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Publication) list.getAdapter().getItem(i)).code.equals(code)) {
                // The row is built fresh with no recycled view, so it can be checked without the
                // list having laid out its rows; an unknown code gives null.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void paidPublicationShowsItsPriceAndBuyingIsRefused() throws Exception {
        PublicationListActivity activity = openLibraryAndWaitFor("stories", 13);
        Publication stories = PublicationStore.findByCode("stories");
        assertEquals(13, stories.purchaseStatus);
        assertEquals("£2.99", stories.price);
        assertFalse(stories.isReadyToPurchase());
        Button buy = (Button) rowOf(activity, "stories").findViewById(R.id.publication_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("£2.99", buy.getText().toString());
        // The free publication keeps its Add button.
        assertEquals("Add", ((Button) rowOf(activity, "grammar").findViewById(R.id.publication_button)).getText().toString());

        // After the click, nothing is started for a result, and the status and readiness stay as
        // they were.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(13, PublicationStore.findByCode("stories").purchaseStatus);
        assertFalse(PublicationStore.findByCode("stories").isReadyToPurchase());
    }

    @Test
    public void ownedOnPlayIsRegisteredWithTheServerWhichRefuses() throws Exception {
        BillingStandInService.setOwned("stories_pack");
        openLibraryAndWaitFor("stories", 15);
        // Owned on Play (14) is not installable; the refused registration leaves it to retry (15).
        assertEquals(15, PublicationStore.findByCode("stories").purchaseStatus);
        assertFalse(PublicationStore.findByCode("stories").isReadyToPurchase());
    }

    @Test
    public void purchaseResultWithoutDataIsAFailure() throws Exception {
        PublicationListActivity activity = openLibraryAndWaitFor("stories", 13);
        BillingFragment fragment = (BillingFragment) activity.getFragmentManager().findFragmentByTag("purchasing");
        final BillingResult[] reported = new BillingResult[1];
        // The one-element array lets the lambda hand back the last result it was given.
        fragment.billingHelper.purchaseListener = (result, purchase) -> reported[0] = result;
        // Each delivered result follows its own flagStartAsync call, which names
        // launchPurchaseFlow.
        fragment.billingHelper.flagStartAsync("launchPurchaseFlow");
        // Request code 101 with RESULT_OK and a response code of 0, but no purchase data, is
        // expected to report -1008.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals(-1008, reported[0].responseCode);

        fragment.billingHelper.flagStartAsync("launchPurchaseFlow");
        // A cancelled result whose response code is given as a long is expected to report -1005,
        // and the publication stays at status 13.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1L));
        assertEquals(-1005, reported[0].responseCode);
        assertEquals(13, PublicationStore.findByCode("stories").purchaseStatus);
    }

    @Test
    public void registerFailedIsKeptWhileOwnedAndNotOwnedGoesBackToPurchasable() throws Exception {
        PublicationListActivity activity = openLibraryAndWaitFor("stories", 13);
        Publication stories = PublicationStore.findByCode("stories");
        // Status 16 is written straight into the store as the starting point, then the product is
        // made owned and the list is refreshed through its menu.
        stories.setPurchaseStatus(16);
        PublicationStore.update(stories);
        BillingStandInService.setOwned("stories_pack");
        shadowOf(activity).clickMenuItem(R.id.pub_list_menu_refresh);
        // A fixed 50 settles is waited here, because the status is expected not to change.
        for (int i = 0; i < 50; i++) {
            ReaderTest.settle(1);
        }
        assertEquals(16, PublicationStore.findByCode("stories").purchaseStatus);

        BillingStandInService.setOwned(null);
        shadowOf(activity).clickMenuItem(R.id.pub_list_menu_refresh);
        // With ownership removed, a second refresh is waited on for up to 200 settles until status
        // 13 comes back.
        for (int i = 0; i < 200 && PublicationStore.findByCode("stories").purchaseStatus != 13; i++) {
            ReaderTest.settle(1);
        }
        assertEquals(13, PublicationStore.findByCode("stories").purchaseStatus);
    }
}
