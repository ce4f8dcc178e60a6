/*
 * Tests the web section screens through Robolectric's WebView shadow, which records loads, reloads
 * and back steps without rendering. Each test builds a section activity, then calls the
 * WebViewClient, WebChromeClient or DownloadListener that the activity installed. It then checks
 * the effect on the screen, on the started intents or on the DownloadManager.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(HttpClientTestRunner.class)
public class WebsiteTest {
    /**
     * Sends both halves of a real back press, so a handler that acts on either one sees it.
     */
    private static void pressBack(Website127662 site) {
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsConfiguredPageReloadsAndWalksBackThenLeaves() {
        Website127662 site = Robolectric.buildActivity(Website127662.class).setup().get();
        ShadowWebView web = shadowOf(site.webView);
        // The first URL loaded is the value of the screen's string resource.
        assertEquals(site.getString(R.string.Website127662_webview_content), web.getLastLoadedUrl());

        shadowOf(site).clickMenuItem(R.id.refresh);
        assertEquals(1, web.getReloadInvocations());

        // With history, back steps within the WebView and the activity stays; without it, back
        // finishes the activity.
        web.setCanGoBack(true);
        pressBack(site);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(site.isFinishing());
        web.setCanGoBack(false);
        pressBack(site);
        assertTrue(site.isFinishing());
    }

    /**
     * True if any ProgressBar in the tree is shown, meaning it and all its ancestors are visible.
     */
    private static boolean showsProgress(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsProgress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return view instanceof ProgressBar && view.isShown();
    }

    @Test
    public void progressShowsWhileAPageLoads() {
        Website127662 site = Robolectric.buildActivity(Website127662.class).setup().get();
        View decor = site.getWindow().getDecorView();
        assertFalse(showsProgress(decor));
        // Calls the screen's own client directly, as a real page load would.
        shadowOf(site.webView).getWebViewClient().onPageStarted(site.webView, "http://localhost/", null);
        assertTrue(showsProgress(decor));
        shadowOf(site.webView).getWebViewClient().onPageFinished(site.webView, "http://localhost/");
        assertFalse(showsProgress(decor));
    }

    private static boolean geolocationAnswer(android.webkit.WebView webView) {
        // A one-element array holds the answer, because the anonymous callback cannot assign a
        // local; it stays false if the client never calls back.
        final boolean[] allowed = {false};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
        return allowed[0];
    }

    @Test
    public void geolocationIsGrantedPerScreen() {
        // The same prompt is answered differently by two screens.
        assertTrue(geolocationAnswer(Robolectric.buildActivity(Website127662.class).setup().get().webView));
        assertFalse(geolocationAnswer(Robolectric.buildActivity(Website127665.class).setup().get().webView));
    }

    @Test
    public void linkedFileGoesToDownloadManagerAndMailtoToAnActivity() {
        Website286200 site = Robolectric.buildActivity(Website286200.class).setup().get();
        ShadowWebView web = shadowOf(site.webView);
        // A 10-byte PDF with no content disposition.
        web.getDownloadListener().onDownloadStart("http://localhost/file.pdf", "agent", null, "application/pdf", 10);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());

        // An http URL returns false, so the WebView loads it itself; mailto returns true and
        // starts an ACTION_VIEW activity instead.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(site.webView, "http://localhost/page"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(site.webView, "mailto:someone@localhost"));
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mailto:someone@localhost", view.getDataString());
    }
}
