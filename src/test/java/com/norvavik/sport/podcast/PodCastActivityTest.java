package com.norvavik.sport.podcast;

import static com.norvavik.sport.TestSupport.rows;
import static com.norvavik.sport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.sport.R;
import com.norvavik.sport.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodCastActivityTest {

    /** Opens the screen, shows its progress bar while loading, and gives its rows once loaded. */
    private static List<String> load() throws InterruptedException {
        ActivityController<PodCastActivity> controller = Robolectric.buildActivity(PodCastActivity.class).create();
        Activity activity = controller.get();
        View progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        controller.start().resume().visible();
        waitUntil(() -> progressBar.getVisibility() == View.GONE);
        return rows((RecyclerView) activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void listsThePodcastsFoundForItsQuery() throws Exception {
        TestSupport.startStandIn("src/test/resources/standin");
        try {
            assertEquals(List.of("New Sport News | Newer show", "Old Sport News | Older show"), load());
        } finally {
            TestSupport.stopStandIn();
        }
    }

    @Test
    public void aFailedLoadHidesTheProgressBarAndKeepsWhatWasParsed() throws Exception {
        TestSupport.startStandIn("src/test/resources/standin-broken");
        try {
            assertEquals(List.of("First Sport News | Parsed"), load());
        } finally {
            TestSupport.stopStandIn();
        }
        assertEquals(List.of(), load());
    }
}
