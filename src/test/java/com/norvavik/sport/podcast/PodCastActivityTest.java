package com.norvavik.sport.podcast;

import static com.norvavik.sport.TestSupport.awaitBackground;
import static com.norvavik.sport.TestSupport.rows;
import static com.norvavik.sport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

    /**
     * Opens the screen, shows its progress bar while loading, and gives its rows once loaded and
     * each row on screen shows its thumbnail.
     */
    private static List<String> load() throws InterruptedException {
        // Only create() runs here, so the bar is checked as first inflated, before the activity is
        // started.
        ActivityController<PodCastActivity> controller = Robolectric.buildActivity(PodCastActivity.class).create();
        Activity activity = controller.get();
        View progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        controller.start().resume().visible();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waiting on the thumbnails as well lets Picasso's delayed images arrive before the test
        // moves on.
        waitUntil(() -> progressBar.getVisibility() == View.GONE && thumbnailsShown(list));
        return rows(list);
    }

    private static boolean thumbnailsShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) return false;
        }
        // Every item must also be a laid-out child. Two items need two rows with drawables, while
        // an empty list, with zero children for zero items, passes at once.
        return list.getChildCount() == list.getAdapter().getItemCount();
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

    private static boolean loaded(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    @Test
    public void aRebuiltListLoadsAgainAndShowsEachRowOnceOnTheMainThread() throws Exception {
        TestSupport.startStandIn("src/test/resources/standin");
        try {
            FragmentManager fragments = Robolectric.buildActivity(PodCastActivity.class).setup().get().getSupportFragmentManager();
            // The layout's fragment keeps no view when detached, so one is hosted in a container.
            Fragment fragment = new PodCastFragment();
            fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
            waitUntil(() -> loaded(fragment));
            // Detaching drops the fragment's view and attaching builds a new one, which loads
            // again into a fresh list.
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);

            // This runs after the reload's background work and before its posted results.
            // Expecting 2 here means the rebuilt list already shows the first load's rows and the
            // background work left the adapter's list alone.
            awaitBackground();
            assertEquals("the worker changed the adapter's list", 2, list.getAdapter().getItemCount());
            waitUntil(() -> loaded(fragment));
            // There are still two rows after the results land, so the reload replaces the rows and
            // does not append them.
            assertEquals(List.of("New Sport News | Newer show", "Old Sport News | Older show"), rows(list));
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
