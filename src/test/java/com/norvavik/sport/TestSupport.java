package com.norvavik.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Shared by the tests and ShowScreen: the API stand-in, waiting on loads, reading screens. */
public final class TestSupport {

    private static Process standIn;

    /** The requests that the stand-in has answered, as "METHOD host/path?query", in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts stubs/ApiStandIn.java in its own JVM on a data folder, once it listens. */
    public static void startStandIn(String dataFolder) throws Exception {
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiStandIn.java",
                dataFolder, "target/standin.p12", "standin").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        String line = out.readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.startsWith("stand-in listening"));
        requests.clear();
        Thread reader = new Thread(() -> out.lines().forEach(requests::add));
        reader.setDaemon(true);
        reader.start();
    }

    public static void stopStandIn() throws InterruptedException {
        // Waiting for the process to end frees port 443 before the next startStandIn binds it.
        standIn.destroy();
        standIn.waitFor();
    }

    /**
     * Runs posted work, moving the clock on as time passes, until the condition holds: the app's
     * AsyncTasks finish on real threads, and Picasso hands its images on after a delay.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the paused main looper's clock on by 20 ms and runs what fell due, then
        // sleeps 20 ms of real time so background threads can post their results.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits until the AsyncTasks started so far have done their background work, running none of
     * what they post to the main thread.
     */
    public static void awaitBackground() throws InterruptedException {
        // The serial executor runs tasks one at a time and in order, so this countdown runs only
        // after every task queued before it by execute() has left doInBackground.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /** Each row of a list as its adapter binds it: its texts joined by " | ". */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder bound straight from the adapter, so rows the list
            // has not laid out are read too; both adapters here ignore viewType.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // For a row whose texts are "New Sport News" and "Newer show" this gives "New Sport
            // News | Newer show"; empty TextViews add nothing.
            rows.add(String.join(" | ", texts(holder.itemView)));
        }
        return rows;
    }

    /** The non-empty texts of the shown views, in layout order; a list gives its rows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        // This is tested before ViewGroup, which a RecyclerView also is, so a list gives its
        // adapter's rows and not its current children.
        if (view instanceof RecyclerView) {
            texts.addAll(rows((RecyclerView) view));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString().replace("\n", " "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * The test's own billing service, bound in place of Google Play's: it owns the subscriptions
     * in owned, records each product asked for, and answers every purchase "user canceled".
     */
    public static class Billing extends IInAppBillingService.Stub {
        /**
         * These are concurrent collections because the library may call in on its own thread while
         * the test changes owned or reads asked.
         */
        public final Set<String> owned = new CopyOnWriteArraySet<>();
        public final List<String> asked = new CopyOnWriteArrayList<>();
        /** While set, the library's background load (and so its initialization) waits on it. */
        public volatile CountDownLatch hold;

        /**
         * Robolectric hands this binder to any bindService for that component, so it must be
         * registered before the activity is built.
         */
        public static Billing register() {
            Billing billing = new Billing();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "Billing"), billing);
            return billing;
        }

        @Override
        public Bundle getPurchases(int version, String packageName, String type, String token) {
            // Only calls off the main thread wait, so the looper the test drives is never blocked.
            if (hold != null && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            ArrayList<String> data = new ArrayList<>();
            // Only "subs" queries get the owned ids; any other type gets an empty list. An id "s1"
            // becomes productId "s1", orderId "GPA.1" and purchaseToken "t-s1".
            for (String id : type.equals("subs") ? owned : Set.<String>of()) {
                data.add("{\"productId\":\"" + id + "\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"t-" + id + "\"}");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int version, String packageName, String sku, String type, String payload) {
            asked.add(sku);
            Bundle bundle = new Bundle();
            // Response code 1 is the billing API's user-canceled result, so no purchase screen
            // starts; the product is already recorded in asked.
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }

        @Override public int isBillingSupported(int v, String p, String t) { return 0; }
        @Override public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
        @Override public int consumePurchase(int v, String p, String t) { return 0; }
        @Override public int stub(int v, String p, String t) { return 0; }
        @Override public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
        @Override public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) { return null; }
        @Override public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return null; }
        @Override public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
    }
}
