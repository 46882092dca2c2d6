package com.norvavik.sport.viptips;

import static com.norvavik.sport.TestSupport.awaitBackground;
import static com.norvavik.sport.TestSupport.rows;
import static com.norvavik.sport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.sport.R;
import com.norvavik.sport.TestSupport;
import com.norvavik.sport.TestSupport.Billing;
import com.norvavik.sport.viptips.categoriestips.TipsAwayOver05;
import com.norvavik.sport.viptips.categoriestips.TipsAwayOver15;
import com.norvavik.sport.viptips.categoriestips.TipsBtts;
import com.norvavik.sport.viptips.categoriestips.TipsClassic;
import com.norvavik.sport.viptips.categoriestips.TipsHomeOver05;
import com.norvavik.sport.viptips.categoriestips.TipsHomeOver15;
import com.norvavik.sport.viptips.categoriestips.TipsOver25;
import com.norvavik.sport.viptips.categoriestips.TipsOver35;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class VipTipsActivityTest {

    /**
     * In order, these buy s1 to s5, as the buy test asserts.
     */
    private static final int[] SUBSCRIBE_BUTTONS = {R.id.subscribeButton, R.id.subscribeButton1,
            R.id.subscribeButton2, R.id.subscribeButton3, R.id.subscribeButton4};

    /** Starts the screen and waits until billing has initialized. */
    private static ActivityController<VipTipsActivity> open() throws InterruptedException {
        ActivityController<VipTipsActivity> controller = Robolectric.buildActivity(VipTipsActivity.class).setup();
        awaitBilling(controller.get());
        return controller;
    }

    /** onBillingInitialized is what hides the progress bar. */
    private static void awaitBilling(Activity activity) throws InterruptedException {
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private static boolean paid(Activity activity) {
        boolean on = activity.findViewById(R.id.vip_on).getVisibility() == View.VISIBLE;
        // Comparing both panels catches a state where both of them, or neither, show.
        assertEquals("the VIP content and the subscribe panel show by turns",
                on, activity.findViewById(R.id.vip_off).getVisibility() != View.VISIBLE);
        return on;
    }

    @Test
    public void opensWithTheSubscribePanelForAnUnpaidUser() throws Exception {
        Activity activity = open().get();

        assertEquals(false, paid(activity));
        // isShown needs each button and all its ancestors to be visible, so a hidden parent panel
        // fails this too.
        for (int id : SUBSCRIBE_BUTTONS) assertTrue(activity.findViewById(id).isShown());
    }

    @Test
    public void anyOwnedSubscriptionShowsTheVipContentAlsoOnResume() throws Exception {
        // One registration serves every activity built after it; owned is reset before each open
        // so exactly one subscription is owned.
        Billing billing = Billing.register();
        for (String id : Arrays.asList("s1", "s2", "s3", "s4", "s5")) {
            billing.owned.clear();
            billing.owned.add(id);
            // Each of s1 to s5 on its own must show the VIP content; the id is the failure
            // message.
            assertEquals(id, true, paid(open().get()));
        }

        billing.owned.clear();
        ActivityController<VipTipsActivity> controller = open();
        assertEquals(false, paid(controller.get()));

        // This one is owned only after the activity opened, so pause and resume must ask billing
        // again and switch to the VIP content.
        billing.owned.add("s4");
        controller.pause().resume();
        assertEquals(true, paid(controller.get()));
    }

    @Test
    public void eachSubscribeButtonBuysItsSubscriptionOnceBillingHasInitialized() throws Exception {
        Billing billing = Billing.register();
        // hold makes getPurchases wait on the library's background thread, so initialization
        // cannot end while the first clicks run.
        billing.hold = new CountDownLatch(1);
        try {
            Activity activity = Robolectric.buildActivity(VipTipsActivity.class).setup().get();
            for (int id : SUBSCRIBE_BUTTONS) activity.findViewById(id).performClick();
            assertEquals(List.of(), billing.asked);

            billing.hold.countDown();
            awaitBilling(activity);
            for (int id : SUBSCRIBE_BUTTONS) activity.findViewById(id).performClick();
            assertEquals(List.of("s1", "s2", "s3", "s4", "s5"), billing.asked);
        } finally {
            // Released again in finally so that a failed assertion does not leave the library's
            // thread waiting.
            billing.hold.countDown();
        }
    }

    @Test
    public void aPurchaseResultReachesTheLibraryWhichRefusesItsSignature() throws Exception {
        Billing.register();
        VipTipsActivity activity = open().get();
        ShadowLog.clear();

        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"s1\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The activity must hand the result to the billing library, which logs the refused
        // signature under the tag iabv3.
        activity.onActivityResult(32459, Activity.RESULT_OK, data);

        assertTrue(ShadowLog.getLogsForTag("iabv3").stream()
                .anyMatch(log -> log.msg.equals("Public key signature doesn't match!")));
        assertEquals(false, paid(activity));
    }

    private static final String API = "football-prediction-api.p.rapidapi.com/api/v2";
    private static final int[] CATEGORY_BUTTONS = {R.id.tips_classic, R.id.tips_over_25, R.id.tips_over_35, R.id.tips_btts,
            R.id.tips_home_over_05, R.id.tips_home_over_15, R.id.tips_away_over_05, R.id.tips_away_over_15};
    /**
     * CATEGORY_BUTTONS[k] opens CATEGORIES.get(k), and markets and bets in the category test
     * follow the same order.
     */
    private static final List<Class<?>> CATEGORIES = Arrays.asList(TipsClassic.class, TipsOver25.class, TipsOver35.class, TipsBtts.class,
            TipsHomeOver05.class, TipsHomeOver15.class, TipsAwayOver05.class, TipsAwayOver15.class);

    /** Opens category k as a subscriber and gives its fragment once both of its loads have ended. */
    private static Fragment showCategory(VipTipsActivity activity, int k) throws InterruptedException {
        activity.findViewById(CATEGORY_BUTTONS[k]).performClick();
        waitUntil(() -> {
            // Just after the click the container can still hold the previous category, so the
            // class is compared as well.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.id_click_open);
            return shown != null && shown.getClass() == CATEGORIES.get(k) && tallyShown(shown);
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.id_click_open);
    }

    /** The tally is written last, when both of the fragment's loads have ended. */
    private static boolean tallyShown(Fragment shown) {
        return ((TextView) shown.requireView().findViewById(R.id.total)).length() > 0;
    }

    @Test
    public void eachCategoryListsItsMarketsPredictionsAndTally() throws Exception {
        TestSupport.startStandIn("src/test/resources/standin");
        try {
            Billing.register().owned.add("s1");
            VipTipsActivity activity = open().get();
            String[] markets = {"classic", "over_25", "over_35", "btts", "home_over_05", "home_over_15", "away_over_05", "away_over_15"};
            // Entry 5 starts with a space, so that row is expected with two spaces after "Bet:".
            String[] bets = {"Win", "Over 2.5", "Over 3.5", "btts", "Home Over 0.5", " Home Over 1.5", "Away Over 0.5", "Away Over 1.5"};
            for (int k = 0; k < CATEGORY_BUTTONS.length; k++) {
                // Cleared for each category so that only this category's requests are compared.
                TestSupport.requests.clear();
                View shown = showCategory(activity, k).requireView();
                String market = k == 0 ? "" : "?market=" + markets[k];
                waitUntil(() -> TestSupport.requests.size() >= 2);
                assertEquals("one request each", List.of("GET " + API + "/predictions" + market,
                        "GET " + API + "/performance-stats" + market), TestSupport.requests);

                List<String> rows = rows((RecyclerView) shown.findViewById(R.id.recyclerView));
                assertEquals(1, rows.size());
                String m = markets[k];
                // For k = 1 the row must read "over_25 home — over_25 away", then Spain, an ISO
                // local date-time, UEFA, Primera and "Bet: Over 2.5 P2".
                assertTrue(rows.get(0), rows.get(0).matches(m + " home — " + m + " away \\| Country: Spain \\| Date: \\d{4}-\\d\\d-\\d\\dT[\\d:]+"
                        + " \\| Federation: UEFA \\| League: Primera \\| Bet: " + bets[k] + " P" + (k + 1)));
                // For category k the tally is k + 3 fixtures: k + 1 won, one lost and one
                // postponed, so classic gives Total 3 and Won 1. The Won, Lost and Postponed
                // labels carry three leading spaces.
                assertEquals("Total: " + (k + 3), ((TextView) shown.findViewById(R.id.total)).getText().toString());
                assertEquals("   Won: " + (k + 1), ((TextView) shown.findViewById(R.id.won)).getText().toString());
                assertEquals("   Lost: 1", ((TextView) shown.findViewById(R.id.lost)).getText().toString());
                assertEquals("   Postponed: 1", ((TextView) shown.findViewById(R.id.postponed)).getText().toString());
                assertEquals(View.GONE, shown.findViewById(R.id.progressBar).getVisibility());
            }
        } finally {
            TestSupport.stopStandIn();
        }
    }

    @Test
    public void eachRebuiltCategoryLoadsAgainAndShowsEachRowOnceOnTheMainThread() throws Exception {
        TestSupport.startStandIn("src/test/resources/standin");
        try {
            Billing.register().owned.add("s1");
            VipTipsActivity activity = open().get();
            FragmentManager fragments = activity.getSupportFragmentManager();
            for (int k = 0; k < CATEGORY_BUTTONS.length; k++) {
                Fragment category = showCategory(activity, k);
                // Detaching and attaching rebuild the category's view, which loads again.
                fragments.beginTransaction().detach(category).commitNow();
                fragments.beginTransaction().attach(category).commitNow();
                RecyclerView list = category.requireView().findViewById(R.id.recyclerView);

                // After the reload's background work and before its posted results, the list must
                // still count the one row shown, untouched by the worker.
                awaitBackground();
                assertEquals(category + ": the worker changed the adapter's list", 1, list.getAdapter().getItemCount());
                waitUntil(() -> tallyShown(category));
                // There is still one row once the tally is back, so the reload did not append.
                assertEquals(category.toString(), 1, rows(list).size());
            }
        } finally {
            TestSupport.stopStandIn();
        }
    }
}
