package com.norvavik.sport.viptips;

import static com.norvavik.sport.TestSupport.rows;
import static com.norvavik.sport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
        assertEquals("the VIP content and the subscribe panel show by turns",
                on, activity.findViewById(R.id.vip_off).getVisibility() != View.VISIBLE);
        return on;
    }

    @Test
    public void opensWithTheSubscribePanelForAnUnpaidUser() throws Exception {
        Activity activity = open().get();

        assertEquals(false, paid(activity));
        for (int id : SUBSCRIBE_BUTTONS) assertTrue(activity.findViewById(id).isShown());
    }

    @Test
    public void anyOwnedSubscriptionShowsTheVipContentAlsoOnResume() throws Exception {
        Billing billing = Billing.register();
        for (String id : Arrays.asList("s1", "s2", "s3", "s4", "s5")) {
            billing.owned.clear();
            billing.owned.add(id);
            assertEquals(id, true, paid(open().get()));
        }

        billing.owned.clear();
        ActivityController<VipTipsActivity> controller = open();
        assertEquals(false, paid(controller.get()));

        billing.owned.add("s4");
        controller.pause().resume();
        assertEquals(true, paid(controller.get()));
    }

    @Test
    public void eachSubscribeButtonBuysItsSubscriptionOnceBillingHasInitialized() throws Exception {
        Billing billing = Billing.register();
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
        activity.onActivityResult(32459, Activity.RESULT_OK, data);

        assertTrue(ShadowLog.getLogsForTag("iabv3").stream()
                .anyMatch(log -> log.msg.equals("Public key signature doesn't match!")));
        assertEquals(false, paid(activity));
    }

    @Test
    public void eachCategoryListsItsMarketsPredictionsAndTally() throws Exception {
        TestSupport.startStandIn("src/test/resources/standin");
        try {
            Billing.register().owned.add("s1");
            VipTipsActivity activity = open().get();
            int[] buttons = {R.id.tips_classic, R.id.tips_over_25, R.id.tips_over_35, R.id.tips_btts,
                    R.id.tips_home_over_05, R.id.tips_home_over_15, R.id.tips_away_over_05, R.id.tips_away_over_15};
            List<Class<?>> fragments = Arrays.asList(TipsClassic.class, TipsOver25.class, TipsOver35.class, TipsBtts.class,
                    TipsHomeOver05.class, TipsHomeOver15.class, TipsAwayOver05.class, TipsAwayOver15.class);
            String[] markets = {"classic", "over_25", "over_35", "btts", "home_over_05", "home_over_15", "away_over_05", "away_over_15"};
            String[] bets = {"Win", "Over 2.5", "Over 3.5", "btts", "Home Over 0.5", " Home Over 1.5", "Away Over 0.5", "Away Over 1.5"};
            for (int k = 0; k < buttons.length; k++) {
                Class<?> expected = fragments.get(k);
                activity.findViewById(buttons[k]).performClick();
                // The tally is written last, when both of the fragment's loads have ended.
                waitUntil(() -> {
                    Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.id_click_open);
                    return shown != null && shown.getClass() == expected
                            && ((TextView) shown.requireView().findViewById(R.id.total)).length() > 0;
                });
                View shown = activity.getSupportFragmentManager().findFragmentById(R.id.id_click_open).requireView();

                List<String> rows = rows((RecyclerView) shown.findViewById(R.id.recyclerView));
                assertEquals(1, rows.size());
                String m = markets[k];
                assertTrue(rows.get(0), rows.get(0).matches(m + " home — " + m + " away \\| Country: Spain \\| Date: \\d{4}-\\d\\d-\\d\\dT[\\d:]+"
                        + " \\| Federation: UEFA \\| League: Primera \\| Bet: " + bets[k] + " P" + (k + 1)));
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
}
