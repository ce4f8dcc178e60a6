/*
 * Tests the photo feed screen, the photo screen and RssService against a StandInServer serving a
 * temporary copy of its data. Each test copies the photos into a fresh folder and starts the
 * server there, then either runs the service on the intent the screen starts, pointed at that
 * server, or sends hand-built fetch intents. Results are read from the items table through rows()
 * and from toasts, views and the recording wallpaper shadow.
 */
package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.android.volley.toolbox.NetworkImageView;
import com.mivorio.dev86290.app252984.server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo feed, the photo screen and RssService's rules, against the stand-in server on a free port. The
 * screen's feed URL names the StartApp port; the tests send RssService the intent the screen starts,
 * with the port of their own server.
 */
@RunWith(HttpClientTestRunner.class)
@Config(shadows = FeedsTest.RecordingWallpaperManager.class)
public class FeedsTest {
    /** The host's wallpaper service: records the bitmap set (Robolectric's own shadow needs API 36 classes). */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static, so the test reads the bitmap after the shadow instance is gone; it keeps the
         * last bitmap any test set.
         */
        static Bitmap wallpaper;

        @Implementation
        public void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        // The photos are copied into a fresh folder so tests can add or delete feed files without
        // touching the shared stub data.
        data = tmp.newFolder("data");
        new File(data, "photos").mkdir();
        for (File photo : new File(StandInServer.DATA, "photos").listFiles()) {
            Files.copy(photo.toPath(), new File(data, "photos/" + photo.getName()).toPath());
        }
        // Port 0 lets the system pick a free port; server.url then builds URLs on it.
        server = StandInServer.start(0, data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs RssService on an intent, as its worker thread would, and delivers what it posts. */
    private static void runService(Intent intent) {
        // The service is created, handed the intent on the test thread and destroyed; idling the
        // main looper then delivers the toasts and posts it made.
        ServiceController<RssService> controller = Robolectric.buildService(RssService.class).create();
        controller.get().onHandleIntent(intent);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * photoFeed sets FLICKR_ACTIVITY and removeDropped sets REMOVE_ITEMS_NOT_IN_FEED, the same
     * keys the screen's intent carries.
     */
    private static Intent fetch(long channelId, String url, boolean photoFeed, boolean removeDropped) {
        return new Intent().putExtra("CHANNEL_ID", channelId).putExtra("URL", url).putExtra("MEDIA_SUPPORT", true)
                .putExtra("FLICKR_ACTIVITY", photoFeed).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeDropped);
    }

    /** title|link|image|has-date of a channel's items, by title. */
    private static List<String> rows(long channelId) {
        List<String> rows = new ArrayList<>();
        // Sorted by title so row order doesn't depend on insertion order.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ItemsContract.CONTENT_URI, null,
                "channel_id=?", new String[] { String.valueOf(channelId) }, "title")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("link")) + "|"
                        + c.getString(c.getColumnIndex("image")) + "|" + !c.isNull(c.getColumnIndex("pubdate")));
            }
        }
        return rows;
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the photo screen, runs the service it starts against the stand-in server, lays the grid out. */
    private Flickr3244 startPhotoFeed() throws Exception {
        Flickr3244 activity = Robolectric.buildActivity(Flickr3244.class).setup().get();
        // The screen must start RssService as a photo feed with the URL from its resource.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RssService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FLICKR_ACTIVITY", false));
        String url = started.getStringExtra("URL");
        assertEquals(activity.getString(R.string.Flickr3244_rss_feed_url), url);
        // Only the path of the resource URL is kept; host and port become the test server's.
        runService(started.putExtra("URL", server.url(Uri.parse(url).getPath())));
        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 layout makes the grid create its child views, which the tests then
        // read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Sends a view a touch event with one pointer per x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // One pointer per x, y pair, with ids 0, 1 and so on in order.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, meta and button state 0, precision 1 and 1, device and
        // edge flags 0, source touchscreen.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Scale and x translation of a view's image. */
    private static float[] imageMatrix(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 0 is the x scale and index 1 the x translation.
        return new float[] { values[Matrix.MSCALE_X], values[Matrix.MTRANS_X] };
    }

    @Test
    public void photoFeedScreenFetchesTheFeedAndShowsItsPhotosInTheGrid() throws Exception {
        Flickr3244 activity = startPhotoFeed();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // With the 480 by 800 layout all three photos are laid out as children.
        assertEquals(3, grid.getChildCount());
        assertEquals(server.url("/photos/blue.png"), ((NetworkImageView) grid.getChildAt(0).findViewById(R.id.photo)).getImageURL());

        // Refresh must start RssService again.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(RssService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tappingAPhotoOpensThePhotoScreenAndLongPressOffersItsOptions() throws Exception {
        Flickr3244 activity = startPhotoFeed();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), detail.getComponent().getClassName());
        // Both the wallpaper and download options must be on in the intent the tap sends.
        assertTrue(detail.getBooleanExtra("PHOTO_WALLPAPER", false) && detail.getBooleanExtra("PHOTO_DOWNLOAD", false));

        RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class, detail).setup().get();
        TouchImageView photoView = (TouchImageView) photo.findViewById(R.id.photo_view);
        // Waits up to 100 rounds of a 20 ms sleep and 100 ms of looper time for the image to
        // arrive.
        for (int i = 0; i < 100 && photoView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImageLoader delivers after 100 ms
        }
        // The stub photo is 8 pixels wide.
        assertEquals(8, ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth());
        // pinch out, then drag the zoomed photo 10 px to the left, then tap it for its text
        float[] fitted = imageMatrix(photoView);
        touch(photoView, MotionEvent.ACTION_DOWN, 60, 200);
        // Pointer index 1 goes down while pointer 0 stays; the two start 200 px apart.
        touch(photoView, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 200, 260, 200);
        // The pointers spread to 300 then 320 px apart, a pinch out; only growth of the scale is
        // checked.
        touch(photoView, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
        touch(photoView, MotionEvent.ACTION_MOVE, 0, 200, 320, 200);
        touch(photoView, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 200, 320, 200);
        touch(photoView, MotionEvent.ACTION_UP, 0, 200);
        float[] zoomed = imageMatrix(photoView);
        assertTrue(zoomed[0] > fitted[0]);
        // A one-finger drag of 10 px left must shift the x translation by -10, within 0.01.
        touch(photoView, MotionEvent.ACTION_DOWN, 100, 200);
        touch(photoView, MotionEvent.ACTION_MOVE, 90, 200);
        touch(photoView, MotionEvent.ACTION_UP, 90, 200);
        assertEquals(zoomed[1] - 10, imageMatrix(photoView)[1], 0.01);
        // A tap without movement; after it the text panel is visible, and show_text then hides it.
        touch(photoView, MotionEvent.ACTION_DOWN, 100, 200);
        touch(photoView, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.text_panel).getVisibility());
        shadowOf(photo).clickMenuItem(R.id.show_text);
        assertEquals(View.GONE, photo.findViewById(R.id.text_panel).getVisibility());
        // Set wallpaper reaches the recording shadow with the 8 px bitmap.
        shadowOf(photo).clickMenuItem(R.id.set_wallpaper);
        assertEquals(8, RecordingWallpaperManager.wallpaper.getWidth());
        shadowOf(photo).clickMenuItem(R.id.download);
        DownloadManager downloads = (DownloadManager) photo.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A long press on the first photo offers two options; option 1 opens the photo's URL in an
        // ACTION_VIEW intent.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, options.getListView().getCount());
        shadowOf(options).clickOnItem(1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url("/photos/blue.png"), browser.getDataString());
    }

    @Test
    public void rssRdfAndAtomItemsBecomeRows() throws Exception {
        // Of the two RDF items only one has dc:date, which rows shows as true and false.
        write("feed.rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel rdf:about=\"x\"><title>R</title><link>http://r/</link><description>d</description></channel>"
                + "<item rdf:about=\"http://r/1\"><title>one</title><link>http://r/1</link><dc:date>2014-03-01T10:00:00Z</dc:date></item>"
                + "<item rdf:about=\"http://r/2\"><title>two</title><link>http://r/2</link></item></rdf:RDF>");
        // The Atom entry has a self and an alternate link; the row must keep the alternate one.
        write("feed.atom", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
                + "<entry><title>first</title><link rel=\"self\" href=\"http://a/self\"/><link rel=\"alternate\" href=\"http://a/1\"/>"
                + "<updated>2014-03-01T10:00:00Z</updated><summary>s</summary></entry></feed>");
        runService(fetch(1, server.url("/photos/feed.rss"), false, false));
        runService(fetch(2, server.url("/feed.rdf"), false, false));
        runService(fetch(3, server.url("/feed.atom"), false, false));

        String photos = server.url("/photos/");
        // In the photo feed each item's link and image are the same photo URL.
        assertEquals(List.of("blue|" + photos + "blue.png|" + photos + "blue.png|true", "green|" + photos + "green.png|" + photos + "green.png|true",
                "red|" + photos + "red.png|" + photos + "red.png|true"), rows(1));
        assertEquals(List.of("one|http://r/1|null|true", "two|http://r/2|null|false"), rows(2));
        assertEquals(List.of("first|http://a/1|null|true"), rows(3));
    }

    @Test
    public void failedFetchShowsItsErrorAndKeepsTheItems() throws Exception {
        // Fetches as a photo feed with removal on, storing three rows that each later failure must
        // keep.
        runService(fetch(4, server.url("/photos/feed.rss"), true, true));
        assertEquals(3, rows(4).size());

        // Malformed XML: the parse error toast shows, and removal does not empty the channel.
        write("broken.rss", "<rss><channel><item><title>x</channel></rss>");
        runService(fetch(4, server.url("/broken.rss"), true, true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(4).size());

        // The .invalid name never resolves, so the service shows the unresolved host message.
        runService(fetch(4, "http://feeds.invalid/feed.rss", true, true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(4).size());

        // a feed that has moved answers with a redirect, which is not followed
        server.handle("/moved.rss", ex -> {
            ex.getResponseHeaders().set("Location", server.url("/photos/feed.rss"));
            StandInServer.send(ex, 301, "text/plain", new byte[0]);
        });
        runService(fetch(4, server.url("/moved.rss"), true, true));
        assertEquals(3, rows(4).size());

        // the connection drops part-way through the feed
        server.handle("/cut.rss", ex -> {
            // The headers promise 1000 bytes but the body closes after a few, which the service
            // reports as a parse error.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write("<rss><channel><item><title>x".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().close();
        });
        runService(fetch(4, server.url("/cut.rss"), false, true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(4).size());
    }

    @Test
    public void itemsTheFeedDropsAreRemovedOnlyWhenAsked() throws Exception {
        runService(fetch(5, server.url("/photos/feed.rss"), true, true));
        // With red.png gone from the served folder the feed lists two photos; the next fetch, with
        // removal off, keeps three rows, and the one after, with it on, leaves two.
        new File(data, "photos/red.png").delete();
        Thread.sleep(5);
        runService(fetch(5, server.url("/photos/feed.rss"), true, false));
        assertEquals(3, rows(5).size());
        Thread.sleep(5);
        runService(fetch(5, server.url("/photos/feed.rss"), true, true));
        assertEquals(2, rows(5).size());
    }
}
