package com.mivorio.dev86290.app252984;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.dev86290.app252984.server.YouTubeApiHandler;
import com.mivorio.dev86290.app252984.server.YouTubeUrlHook;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpClientTestRunner.class)
public class YouTubeScreenTest {
    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/youtube/", new YouTubeApiHandler(new File("stubs/server/data/youtube")));
        server.start();
        YouTubeUrlHook.install("http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    static void awaitSync(Youtube55621 screen) throws InterruptedException {
        for (int i = 0; i < 500 && screen.syncRunning; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.syncRunning);
    }

    @Test
    public void syncFillsTheListRefreshAddsNoDuplicatesAndATapOpensTheVideo() throws Exception {
        Youtube55621 screen = Robolectric.buildActivity(Youtube55621.class).setup().get();
        awaitSync(screen);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ListView list = screen.listView;
        assertEquals(3, list.getAdapter().getCount());
        // the channel's uploads, newest first
        assertEquals("Market day", ((TextView) list.getChildAt(0).findViewById(R.id.entry_title)).getText().toString());
        assertEquals("Stalls and voices on the square.", ((TextView) list.getChildAt(0).findViewById(R.id.entry_description)).getText().toString());
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.entry_date)).getText().toString().isEmpty());
        // the stand-in's thumbnail is red; the default one is grey
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.thumbnail);
        for (int i = 0; i < 250 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso batches its results for 200 ms
        }
        assertEquals(0xFFCC2222, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));

        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(screen.syncRunning);
        awaitSync(screen);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid00000003", opened.getDataString());

        // a failed sync shows the fetcher's message
        server.stop(0);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        awaitSync(screen);
        assertEquals(screen.getString(R.string.youtube_data_error) + " (99)", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
    }
}
