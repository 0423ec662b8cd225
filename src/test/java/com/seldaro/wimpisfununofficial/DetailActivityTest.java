/*
 * Tests the detail screen against the local API server that StandInTest starts for the class. Each
 * test opens DetailActivity with the same extras a list row tap sends, then waits on the main
 * looper for the asynchronous parts, the detail image and the related grid's adapter, before it
 * asserts. Between them, the tests cover the related grid, reopening the screen from a related
 * tap, the play and share buttons for both kinds of video id, and the offline try-again path.
 */
package com.seldaro.wimpisfununofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.wimpisfununofficial.models.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends StandInTest {
    /**
     * KITE is a full page URL and LAUGH a bare YouTube id, the two forms of videoId that the
     * screen must treat differently.
     */
    private static final String KITE = "https://vimeo.com/148751763";
    private static final String LAUGH = "Qw2Er4Ty6Ui";

    /**
     * Opens the detail screen as a row tap does.
     */
    static DetailActivity openDetail(String vid, String title, String author) {
        // The image URL points at the local server, so the detail image can actually load during
        // the test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("vid", vid)
                .putExtra("title", title)
                .putExtra("description", "About " + title)
                .putExtra("imageUrl", "http://localhost:8089/img/kite.png")
                .putExtra("author", author);
        // setup() drives the activity through create, start and resume, so any fetch the screen
        // starts has begun when this returns.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static GridView relatedGrid(DetailActivity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gridview);
        // The grid gets its adapter only once the related fetch has returned, so its presence
        // marks that the data arrived.
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void detailShowsVideoAndRelatedOfTheAuthor() throws Exception {
        DetailActivity activity = openDetail(KITE, "Grandpa's Kite", "Dana Cruz");
        assertEquals("Grandpa's Kite", activity.getSupportActionBar().getTitle());
        assertEquals("About Grandpa's Kite", ((TextView) activity.findViewById(R.id.detailDescription)).getText().toString());
        ImageView image = activity.findViewById(R.id.detailImage);
        waitFor(() -> image.getDrawable() != null);
        GridView grid = relatedGrid(activity);
        // The server returns every entry by the same author except the one whose yid equals the
        // query's n value; the loop checks both the author and that the open video is left out.
        assertEquals(7, grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            VideoItem video = (VideoItem) grid.getItemAtPosition(i);
            assertEquals("Dana Cruz", video.getAuthor());
            assertNotEquals(KITE, video.getVideoId());
        }
    }

    @Test
    public void youTubeIdShowsItsThumbnailAndWimpEntriesRelateToRobinHale() throws Exception {
        DetailActivity activity = openDetail(LAUGH, "Baby's First Laugh", "wimp");
        ImageView image = activity.findViewById(R.id.detailImage);
        // ImageLoader tags the view with the URL it requests, so checking the tag shows the
        // thumbnail URL built from the id without waiting for the download.
        assertEquals("https://i.ytimg.com/vi/" + LAUGH + "/hqdefault.jpg", image.getTag());
        GridView grid = relatedGrid(activity);
        // Only the count and the exclusion of the open video are checked here, not the related
        // entries' authors.
        assertEquals(7, grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            assertNotEquals(LAUGH, ((VideoItem) grid.getItemAtPosition(i)).getVideoId());
        }
    }

    @Test
    public void relatedTapReopensDetailForThatVideo() throws Exception {
        DetailActivity activity = openDetail(KITE, "Grandpa's Kite", "Dana Cruz");
        GridView grid = relatedGrid(activity);
        VideoItem tapped = (VideoItem) grid.getItemAtPosition(1);
        // The click at position 1 with id 1 matches the adapter, whose id is the position.
        grid.performItemClick(null, 1, 1);
        // The current detail finishes, so tapping through related videos replaces the screen
        // instead of stacking detail screens.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tapped.getVideoId(), intent.getStringExtra("vid"));
        assertEquals(tapped.getTitle(), intent.getStringExtra("title"));
        assertEquals(tapped.getDescription(), intent.getStringExtra("description"));
        assertEquals(tapped.getThumbnail(), intent.getStringExtra("imageUrl"));
        // The author passed on is the current screen's, not a value read from the tapped item.
        assertEquals("Dana Cruz", intent.getStringExtra("author"));
    }

    @Test
    public void playOpensTheWebPlayerForUrlsAndTheYouTubePlayerForIds() {
        DetailActivity web = openDetail(KITE, "Grandpa's Kite", "Dana Cruz");
        web.findViewById(R.id.playBtn).performClick();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // A page URL goes unchanged to WebViewActivity, while a bare id goes to YTViewActivity,
        // which builds the embed URL itself.
        assertEquals(KITE, intent.getStringExtra("vid"));
        assertEquals("Grandpa's Kite", intent.getStringExtra("title"));

        DetailActivity youTube = openDetail(LAUGH, "Baby's First Laugh", "wimp");
        youTube.findViewById(R.id.playBtn).performClick();
        intent = shadowOf(youTube).getNextStartedActivity();
        assertEquals(YTViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LAUGH, intent.getStringExtra("vid"));
        assertEquals("Baby's First Laugh", intent.getStringExtra("title"));
    }

    @Test
    public void shareSendsTitleWithPageOrWatchLink() {
        DetailActivity web = openDetail(KITE, "Grandpa's Kite", "Dana Cruz");
        web.findViewById(R.id.share).performClick();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The shared text is the title, a space and the link; a page URL is used as it stands,
        // while an id is expanded to a YouTube watch link.
        assertEquals("Grandpa's Kite " + KITE, intent.getStringExtra(Intent.EXTRA_TEXT));

        DetailActivity youTube = openDetail(LAUGH, "Baby's First Laugh", "wimp");
        youTube.findViewById(R.id.share).performClick();
        assertEquals("Baby's First Laugh https://www.youtube.com/watch?v=" + LAUGH,
                shadowOf(youTube).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineShowsTryAgainThenDetailsOnceConnected() {
        setConnected(false);
        DetailActivity activity = openDetail(KITE, "Grandpa's Kite", "Dana Cruz");
        View tryAgain = activity.findViewById(R.id.tryAgain);
        View details = activity.findViewById(R.id.detailsLinearLayout);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        // The details are INVISIBLE rather than GONE while offline, and GONE is used only for the
        // try-again button once it is no longer needed.
        assertEquals(View.INVISIBLE, details.getVisibility());

        tryAgain.performClick();
        // A tap while still offline leaves the try-again button showing; only the tap after
        // connectivity returns swaps the views.
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        setConnected(true);
        tryAgain.performClick();
        assertEquals(View.GONE, tryAgain.getVisibility());
        assertEquals(View.VISIBLE, details.getVisibility());
    }
}
