/*
 * Tests the web and YouTube player screens and the up arrow. The players are opened with only the
 * vid and title extras. The web player is expected to load the vid as a page with JavaScript and
 * DOM storage on, behind a loading dialog. The YouTube player is expected to load the embed page
 * built from a bare id. Pressing up is expected to finish the detail screen and both players.
 */
package com.seldaro.wimpisfununofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends StandInTest {

    private static <T extends Activity> T open(Class<T> player, String vid, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("vid", vid)
                .putExtra("title", title);
        // setup() runs onCreate, so the web view has already been asked to load its URL when this
        // returns.
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    @Test
    public void webPlayerLoadsThePageUnderLoadingDialog() {
        WebViewActivity activity = open(WebViewActivity.class, "https://vimeo.com/148751763", "Grandpa's Kite");
        assertEquals("Grandpa's Kite", activity.getSupportActionBar().getTitle());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://vimeo.com/148751763", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://vimeo.com/148751763", null);
        // onPageStarted is called twice, yet a single onPageFinished still closes the dialog, so
        // repeated starts must not stack up loading dialogs.
        client.onPageStarted(webView, "https://vimeo.com/148751763", null);
        assertTrue(loading.isShowing());
        client.onPageFinished(webView, "https://vimeo.com/148751763");
        assertFalse(loading.isShowing());
    }

    @Test
    public void youTubePlayerLoadsTheIdsPlayer() {
        YTViewActivity activity = open(YTViewActivity.class, "Qw2Er4Ty6Ui", "Baby's First Laugh");
        assertEquals("Baby's First Laugh", activity.getSupportActionBar().getTitle());
        WebView webView = activity.findViewById(R.id.webview);
        // YTViewActivity rewrites the vid extra to the embed URL before WebViewActivity's onCreate
        // reads it, so the loaded page is that URL and not the bare id.
        assertEquals("https://www.youtube.com/embed/Qw2Er4Ty6Ui", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void upArrowClosesDetailAndPlayers() {
        DetailActivity detail = DetailActivityTest.openDetail("Qw2Er4Ty6Ui", "Baby's First Laugh", "wimp");
        WebViewActivity web = open(WebViewActivity.class, "https://vimeo.com/148751763", "Grandpa's Kite");
        YTViewActivity youTube = open(YTViewActivity.class, "Qw2Er4Ty6Ui", "Baby's First Laugh");
        for (Activity activity : new Activity[]{detail, web, youTube}) {
            // android.R.id.home is the menu item the action bar's up arrow sends.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
