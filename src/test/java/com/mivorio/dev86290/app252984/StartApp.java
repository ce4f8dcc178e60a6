/*
 * Runs the app's launcher activity once, headless, for inspection. It starts a local HTTP server
 * on port 8080 with the YouTube API and podcast file handlers, points the YouTube API root at it
 * and makes MediaPlayer accept every source. It then launches, lays out and idles the launcher
 * screen. It prints the visible view tree with ids and texts, and draws the window to a PNG at the
 * path given by the screenshot system property.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

import com.mivorio.dev86290.app252984.server.PodcastFileHandler;
import com.mivorio.dev86290.app252984.server.StandInServer;
import com.mivorio.dev86290.app252984.server.YouTubeApiHandler;
import com.mivorio.dev86290.app252984.server.YouTubeUrlHook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: "runs the app" headless. Launch with: mvn -q test -Dtest=StartApp
 * (its name matches no surefire include pattern, so a plain `mvn test` skips it).
 */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The outside servers the app's settings name on this machine, and the YouTube API root sent there.
        StandInServer server = StandInServer.start(8080);
        server.handle("/youtube/", new YouTubeApiHandler(new java.io.File(StandInServer.DATA, "youtube")));
        server.handle("/podcast/", new PodcastFileHandler(new java.io.File(StandInServer.DATA, "podcast")));
        YouTubeUrlHook.install(server.url(""));
        // MediaPlayer plays only the sources described to it: every episode as a 60-second track.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("title: " + a.getTitle());
        View root = a.getWindow().getDecorView();
        // Ten rounds of 50 ms give icons loaded in the background about half a second to post
        // results; layout is repeated so views added in the meantime get sizes.
        for (int i = 0; i < 10; i++) {
            // lays the screen out and lets the icons, loaded off the UI thread, arrive
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dump(root, "");
        // Same size as the layout; NATIVE graphics mode makes the drawing produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        String out = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot written to " + out);
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids that are not resource entries make the name lookup throw; the raw number is
            // printed instead.
            try { id = " id/" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = " id=" + v.getId(); }
        }
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        // Only visible views are printed, but the children of a hidden group are still walked and
        // can print.
        if (v.getVisibility() == View.VISIBLE) System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
