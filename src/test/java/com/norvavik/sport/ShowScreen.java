package com.norvavik.sport;

import android.app.Activity;
import android.view.View;

import com.norvavik.sport.podcast.PodCastActivity;
import com.norvavik.sport.viptips.VipTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app here, not a test: runs one screen under Robolectric with the API stand-in
 * on the example data in stubs/data, and prints what the screen shows once loading ends.
 * mvn -q test -Dtest=ShowScreen#vipTips (or #podcasts); the README has the whole command.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void vipTips() throws Exception {
        show(VipTipsActivity.class);
    }

    @Test
    public void podcasts() throws Exception {
        show(PodCastActivity.class);
    }

    private static void show(Class<? extends Activity> screen) throws Exception {
        TestSupport.startStandIn("stubs/data");
        try {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            View progressBar = activity.findViewById(R.id.progressBar);
            // waitUntil throws after 30 seconds if the bar never hides.
            TestSupport.waitUntil(() -> progressBar.getVisibility() == View.GONE);
            System.out.println("== " + screen.getSimpleName());
            TestSupport.texts(activity.findViewById(android.R.id.content)).forEach(System.out::println);
        } finally {
            TestSupport.stopStandIn();
        }
    }
}
