/*
 * Tests the home screen against the local API server: the first page with its Load More footer and
 * ads, refresh by swipe and by menu, paging, row taps, the random-video dialog and the offline
 * path. The helpers open the screen and tap Load More, then poll the main looper until the list's
 * adapter changes. Expected titles come from reading videos.tsv directly with ApiStandIn.read,
 * with an empty base so that paths keep no server prefix.
 */
package com.seldaro.wimpisfununofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.seldaro.wimpisfununofficial.models.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {
    private MainActivity activity;
    private ListView list;

    private void openHome() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
        // The adapter is set only after the first page arrives, so waiting for it means the first
        // fetch has finished.
        waitFor(() -> list.getAdapter() != null);
    }

    private SwipeRefreshLayout swipe() {
        return activity.findViewById(R.id.swipeContainer);
    }

    private void loadMore() throws InterruptedException {
        ListAdapter before = list.getAdapter();
        // The footer is the last position, and clicking the view the adapter builds for it acts as
        // the Load More button.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // The helper returns only once a new adapter object is in place and the spinner has
        // stopped, so each load is expected to install a fresh adapter.
        waitFor(() -> list.getAdapter() != before && !swipe().isRefreshing());
    }

    private void assertSecondPageFollowsFirst() throws Exception {
        List<Map<String, String>> data = ApiStandIn.read(Paths.get("stubs/api/videos.tsv"), "");
        // With PAGE at 15, positions 0 to 14 hold the first page, so position 15 must be file
        // entry 15, the first entry of the second page.
        assertEquals(data.get(ApiStandIn.PAGE).get("title"), ((VideoItem) list.getItemAtPosition(ApiStandIn.PAGE)).getTitle());
    }

    @Test
    public void homeListShowsFirstPageWithAds() throws Exception {
        openHome();
        assertEquals("WIF - Family Videos", activity.getSupportActionBar().getTitle());
        // The 15 entries of one page plus the Load More footer make 16 rows.
        assertEquals(ApiStandIn.PAGE + 1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Puppy Meets the Sea", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2016-03-14", ((TextView) row.findViewById(R.id.date)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        waitFor(() -> thumbnail.getDrawable() != null);
        Button footer = (Button) list.getAdapter().getView(ApiStandIn.PAGE, null, list);
        assertEquals("Load More", footer.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("banner requested")));
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("interstitial shown")));
    }

    @Test
    public void swipeAndMenuRefreshReplaceTheItems() throws Exception {
        openHome();
        loadMore();
        int shown = list.getAdapter().getCount();
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field and calls onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe())).onRefresh();
        // Once the page is fetched and read, the shown items still change only on the main thread.
        CountDownLatch read = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch opens only after
        // the work queued on it before the latch has run.
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        assertTrue(read.await(10, TimeUnit.SECONDS));
        assertEquals(shown, list.getAdapter().getCount());
        // The count falls back to one page plus the footer, so a refresh replaces the items loaded
        // so far instead of adding to them.
        waitFor(() -> list.getCount() == ApiStandIn.PAGE + 1);

        ListAdapter before = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The menu refresh turns the spinner on at once, before any fetch returns.
        assertTrue(swipe().isRefreshing());
        waitFor(() -> !swipe().isRefreshing());
        assertNotSame(before, list.getAdapter());
        assertEquals(ApiStandIn.PAGE + 1, list.getCount());

        // After a refresh, Load More asks for the second page again.
        loadMore();
        assertSecondPageFollowsFirst();
    }

    @Test
    public void failedRefreshKeepsTheItemsAndStopsTheSpinner() throws Exception {
        openHome();
        Object first = list.getItemAtPosition(0);
        // stopApi stops the class's shared server, and the finally block restarts it so that later
        // steps and tests reach it again.
        stopApi();
        try {
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            waitFor(() -> !swipe().isRefreshing());
            assertEquals(ApiStandIn.PAGE + 1, list.getCount());
            // The same object remains at position 0, so a failed refresh leaves the earlier items
            // in place rather than reloading them.
            assertSame(first, list.getItemAtPosition(0));
            loadMore();
            assertEquals(ApiStandIn.PAGE + 1, list.getCount());
            // A failed random fetch offers no dialog.
            shadowOf(activity).clickMenuItem(R.id.action_random);
            waitFor(() -> !swipe().isRefreshing());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            startApi();
        }
        // The failed Load More skipped no page.
        loadMore();
        assertSecondPageFollowsFirst();
    }

    @Test
    public void loadMoreAppendsNextPageNearTheSamePlace() throws Exception {
        openHome();
        list.setSelection(10);
        // Position 10 is made the first visible row before loading, so the check at the end can
        // see whether the list jumped back to the top.
        waitFor(() -> list.getFirstVisiblePosition() == 10);
        loadMore();
        List<Map<String, String>> data = ApiStandIn.read(Paths.get("stubs/api/videos.tsv"), "");
        // The count equals every entry in the file plus the footer, which holds only while the
        // file has more than 15 and at most 30 entries.
        assertEquals(data.size() + 1, list.getCount());
        assertSecondPageFollowsFirst();
        waitFor(() -> list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void rowTapOpensDetailWithTheVideo() throws Exception {
        openHome();
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Qw2Er4Ty6Ui", intent.getStringExtra("vid"));
        assertEquals("Baby's First Laugh", intent.getStringExtra("title"));
        assertEquals("Nobody expected the paper to be that funny.", intent.getStringExtra("description"));
        assertEquals("http://localhost:8089/garak.wimp.com/laugh.png", intent.getStringExtra("imageUrl"));
        // Its thumbnail is on garak.wimp.com: the list labels it "wimp".
        assertEquals("wimp", intent.getStringExtra("author"));
    }

    @Test
    public void randomVideoDialogPlaysOrDismisses() throws Exception {
        openHome();
        List<Map<String, String>> data = ApiStandIn.read(Paths.get("stubs/api/videos.tsv"), "");
        Set<String> kinds = new HashSet<>();
        // The loop opens up to 60 random dialogs and stops as soon as both kinds of video have
        // appeared.
        for (int i = 0; i < 60 && kinds.size() < 2; i++) {
            MaterialDialog dialog = openRandomDialog();
            assertEquals("Random Video", dialog.getTitleView().getText().toString());
            String title = dialog.getContentView().getText().toString();
            // The shown title is matched back to the file to get its yid, and the first entry with
            // that title is used.
            String vid = data.stream().filter(video -> video.get("title").equals(title)).findFirst().get().get("yid");
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // A yid containing facebook or vimeo is expected to open ACTION_VIEW with the URL as
            // data, and any other yid to open YTViewActivity.
            if (vid.contains("facebook") || vid.contains("vimeo")) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(vid, intent.getDataString());
            } else {
                assertEquals(YTViewActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(vid, intent.getStringExtra("vid"));
                assertEquals(title, intent.getStringExtra("title"));
            }
            // An intent without an action counts as the player kind, so the set holds at most the
            // two values the final assertion expects.
            kinds.add(intent.getAction() == null ? "player" : intent.getAction());
        }
        assertEquals(2, kinds.size());

        MaterialDialog dialog = openRandomDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button only dismisses the dialog, and nothing is started.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private MaterialDialog openRandomDialog() throws InterruptedException {
        // The reset makes sure the latest dialog checked below is the one this menu tap opens, not
        // a leftover one.
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.action_random);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !swipe().isRefreshing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlineShowsTryAgainThenLoadsOnceConnected() throws Exception {
        setConnected(false);
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
        Button tryAgain = activity.findViewById(R.id.tryAgain);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        // The pause and idle give any stray load time to finish, so a null adapter afterwards
        // shows that nothing was fetched while offline.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(list.getAdapter());

        setConnected(true);
        tryAgain.performClick();
        assertEquals(View.GONE, tryAgain.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> list.getAdapter() != null);
        assertNotNull(list.getItemAtPosition(0));
    }
}
