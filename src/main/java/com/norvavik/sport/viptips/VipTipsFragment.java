/*
 * Puts tip categories behind five subscriptions. onCreateView wires eight category buttons that
 * swap a child screen into the id_click_open container and five subscribe buttons that start
 * purchases. It then creates a BillingProcessor whose callbacks decide whether the vip_on or the
 * vip_off panel is shown. Until onBillingInitialized runs, the progress bar stays up, the purchase
 * panel stays hidden and subscribe clicks return early. Each billing callback except
 * onBillingError, and also onResume, refreshes owned purchases and rechecks the subscriptions.
 * Purchase results come in through the host activity's onActivityResult, and the billing processor
 * gets the first chance to handle them.
 */
package com.norvavik.sport.viptips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.norvavik.sport.AnalyticsFragment;
import com.norvavik.sport.R;
import com.norvavik.sport.viptips.categoriestips.TipsAwayOver05;
import com.norvavik.sport.viptips.categoriestips.TipsAwayOver15;
import com.norvavik.sport.viptips.categoriestips.TipsBtts;
import com.norvavik.sport.viptips.categoriestips.TipsClassic;
import com.norvavik.sport.viptips.categoriestips.TipsHomeOver05;
import com.norvavik.sport.viptips.categoriestips.TipsHomeOver15;
import com.norvavik.sport.viptips.categoriestips.TipsOver25;
import com.norvavik.sport.viptips.categoriestips.TipsOver35;

import java.util.ArrayList;

/*
        Fragment for a VIP tips feature in an app.
        It checks the subscription status of a user through a BillingProcessor
        and shows either the subscription buttons or the VIP tips accordingly.
        Clicking a subscription button starts the matching subscription purchase.
        Additionally, it uses the FragmentManager to show different categories of VIP tips, which are listed as buttons.
*/

public class VipTipsFragment extends Fragment implements View.OnClickListener{

    RelativeLayout id_click_open;

    public static final String TAG = "TAG";

    private ArrayList<VipTipsItemParse> items = new ArrayList<>();

    private VipTipsAdapterParse adapter; //this adapterclass

    private ProgressBar progressBar;
    private LinearLayout vip_on;
    private LinearLayout vip_off;

private static final String PRODUCT_ID = "";
    /**
     * Each of the five IDs is tied to one subscribe button in onClick and is queried in both
     * cashclear and checkIfUserIsSusbcribed, so adding or removing a plan means editing all three
     * places.
     */
    private static final String SUBSCRIPTION_ID = "s1";
    private static final String SUBSCRIPTION_ID_2 = "s2";
    private static final String SUBSCRIPTION_ID_3 = "s3";
    private static final String SUBSCRIPTION_ID_4 = "s4";
    private static final String SUBSCRIPTION_ID_5 = "s5";

   private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    /**
     * Created in onCreateView and released in onDestroy. onResume and onActivityResult dereference
     * it without a null check, so they depend on onCreateView having run first.
     */
    private BillingProcessor bp;
    /**
     * Only onBillingInitialized sets this to true, and nothing sets it back to false. onClick
     * ignores every subscribe press until the library reports it is ready.
     */
    private boolean readyToPurchase = false;
    public final PurchaseInfo purchaseInfo = null;


    Button subscribeButton;
    Button subscribeButton1;
    Button subscribeButton2;
    Button subscribeButton3;
    Button subscribeButton4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.vip_tips_fragment, container, false);

        AnalyticsFragment longRunningAnalyticsFragment = new AnalyticsFragment();

        getFragmentManager()
                .beginTransaction()
                .remove(longRunningAnalyticsFragment)
                .commitAllowingStateLoss();
        progressBar = view.findViewById(R.id.progressBar);
        adapter = new VipTipsAdapterParse(items, requireContext());

        vip_off = view.findViewById(R.id.vip_off);
        vip_on = view.findViewById(R.id.vip_on);

        subscribeButton = view.findViewById(R.id.subscribeButton);
        subscribeButton1 = view.findViewById(R.id.subscribeButton1);
        subscribeButton2 = view.findViewById(R.id.subscribeButton2);
        subscribeButton3 = view.findViewById(R.id.subscribeButton3);
        subscribeButton4 = view.findViewById(R.id.subscribeButton4);

// Set the click listener for the subscribe buttons
//to start a subscription purchase when a subscribe button is clicked
        subscribeButton.setOnClickListener(this);
        subscribeButton1.setOnClickListener(this);
        subscribeButton2.setOnClickListener(this);
        subscribeButton3.setOnClickListener(this);
        subscribeButton4.setOnClickListener(this);

        // The purchase panel stays hidden behind the spinner until billing initializes. vip_on is
        // not touched here, so its first visibility comes from the layout.
        vip_off.setVisibility(View.GONE); //Unlike View.INVISIBLE, a view set to View.GONE
        // takes no space in the layout.
        progressBar.setVisibility(View.VISIBLE);

        id_click_open = view.findViewById(R.id.id_click_open);

        // Every category listener follows the same pattern: a new fragment instance replaces
        // whatever is in id_click_open. The transaction is not added to the back stack, so Back
        // does not step through earlier categories.
        view.findViewById(R.id.tips_classic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsClassic classicFragment = new TipsClassic();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, classicFragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_over_25).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsOver25 over25Fragment = new TipsOver25();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, over25Fragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_over_35).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsOver35 over35Fragment = new TipsOver35();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, over35Fragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_btts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsBtts bttsFragment = new TipsBtts();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, bttsFragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_home_over_05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsHomeOver05 homeOver05Fragment = new TipsHomeOver05();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, homeOver05Fragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_home_over_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsHomeOver15 homeOver15Fragment = new TipsHomeOver15();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, homeOver15Fragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_away_over_05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsAwayOver05 awayOver05Fragment = new TipsAwayOver05();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, awayOver05Fragment);
                secondTransaction.commit();
            }
        });
        view.findViewById(R.id.tips_away_over_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsAwayOver15 awayOver15Fragment = new TipsAwayOver15();
                FragmentTransaction secondTransaction = getFragmentManager().beginTransaction();
                secondTransaction.replace(R.id.id_click_open, awayOver15Fragment);
                secondTransaction.commit();
            }
        });

// Check if the in-app billing service is available
        if(!BillingProcessor.isIabServiceAvailable(requireContext())) {
            // This only reports the problem. The BillingProcessor below is still created whether
            // or not the service is available.
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
// Initialize the billing processor with the license key and merchant ID to use Google Play Billing APIs
        bp = new BillingProcessor(requireContext(), LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                showToast("onProductPurchased: " + productId);
                cashclear();
                updateTextViews();
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                showToast("onBillingError: " + Integer.toString(errorCode));
                cashclear();
            }
            @Override
            public void onBillingInitialized() {
                // vip_off is made visible here and then updateTextViews may hide it again. For an
                // existing subscriber, the purchase panel therefore appears only until the check
                // switches to vip_on.
                showToast("onBillingInitialized");
                readyToPurchase = true;
                vip_off.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cashclear();
                updateTextViews();
            }
            @Override
            public void onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored");
                cashclear();
                updateTextViews();
            }
        });
        return view;
    }

    /**
     * Asks the library to reload owned purchases and to read the details of each subscription. All
     * return values are discarded, so the only effect of this method is on the library's own
     * state.
     */
    private void cashclear(){
        bp.loadOwnedPurchasesFromGoogle();
        bp.listOwnedSubscriptions();
        bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID);
        bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_2);
        bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_3);
        bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_4);
        bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_5);
    }

    /**
     * Its only job is to run the subscription check. Callers use it as the single refresh point
     * after billing events.
     */
    private void updateTextViews() {
        checkIfUserIsSusbcribed();
    }

    private void showToast(String message) {
    }
    /*CHECK IF USER IS SUBSCRIBED */
    void checkIfUserIsSusbcribed() {
        // This runs cashclear and then loads owned purchases a second time. Only that second
        // load's boolean result decides whether the panels are updated at all.
        cashclear();
        // If loading owned purchases returns false, neither panel changes. Whatever was showing
        // before, including the initial spinner state, stays as it is.
        if (bp.loadOwnedPurchasesFromGoogle()) {
            // The user counts as subscribed if any plan has transaction details. For example, if
            // only "s3" is owned, the first two checks give false and the third gives true. The
            // later |= steps keep it true, so vip_on is shown. Because |= does not short-circuit,
            // all five lookups always run.
            boolean isSubscribed = bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID) != null;
            isSubscribed |= bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_2) != null;
            isSubscribed |= bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_3) != null;
            isSubscribed |= bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_4) != null;
            isSubscribed |= bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID_5) != null;
            if (isSubscribed) {
// user subscription found
                showToast("User is still subscribed");
                vip_off.setVisibility(View.GONE);
                vip_on.setVisibility(View.VISIBLE);
            }
            else
            {
// no subscription found
                showToast("Not subscribed");
                vip_off.setVisibility(View.VISIBLE);
                vip_on.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v)
    {
// Check if the BillingProcessor object is ready to purchase
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        // The button numbering is one behind the ID numbering: subscribeButton buys
        // SUBSCRIPTION_ID, and subscribeButtonN buys SUBSCRIPTION_ID_(N+1).
        switch (v.getId()) {
            case R.id.subscribeButton:
                // The cast requires the fragment's context to be an Activity, because the purchase
                // flow is launched from it. requireContext throws if the fragment is detached.
                bp.subscribe((Activity) requireContext(), SUBSCRIPTION_ID);
                break;
            case R.id.subscribeButton1:
                bp.subscribe((Activity) requireContext(), SUBSCRIPTION_ID_2);
                break;
            case R.id.subscribeButton2:
                bp.subscribe((Activity) requireContext(), SUBSCRIPTION_ID_3);
                break;
            case R.id.subscribeButton3:
                bp.subscribe((Activity) requireContext(), SUBSCRIPTION_ID_4);
                break;
            case R.id.subscribeButton4:
                bp.subscribe((Activity) requireContext(), SUBSCRIPTION_ID_5);
                break;

            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        // bp is null only if the fragment is destroyed before onCreateView has run.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The library returns true when the result belongs to its purchase flow. Only results it
        // does not claim are passed on to the default fragment handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The check runs again each time the fragment returns to the foreground, so subscription
        // changes made while it was away show up in the panels.
        updateTextViews();
    }

}
