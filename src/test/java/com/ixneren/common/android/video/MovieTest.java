/*
 * Renders a two-layer MovieScript through MovieFrameRenderer and MoviePlayerView in native
 * graphics mode and checks pixel colours at chosen times. It also measures where a caption's text
 * lands in its bitmap, and drives the player with synthetic touches while recording listener
 * callbacks in order. Expected colours follow the linear fade: at 1000 ms the blue layer is
 * halfway in, so blue reads about 128 over black.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Red for the first 500 ms, then blue fading in over a second. */
    private static MovieScript script() {
        MovieScript script = new MovieScript();
        // The two numbers are start and length in ms: red from 0 to 500 and blue from 500 to 1500,
        // so the duration is 1500.
        script.addBitmap(solid(Color.RED), 0, 500).scale(1f);
        script.addBitmap(solid(Color.BLUE), 500, 1000).scale(1f).alphaRange(0f, 1f);
        return script;
    }

    @Test
    public void rendersTheFrameAtAGivenTime() {
        MovieFrameRenderer renderer = new MovieFrameRenderer(context, 40, 40, script(), EncodeQuality.HIGH_AND_SLOW);
        renderer.setClearColor(Color.BLACK);
        assertEquals(1500, renderer.getDuration());

        assertEquals(Color.RED, renderer.getFrame(100).getPixel(20, 20));
        // 1000 ms is halfway through the blue fade, so alpha 0.5 over the black clear gives blue
        // near 128 and no red.
        int half = renderer.getFrame(1000).getPixel(20, 20);
        assertEquals(0, Color.red(half));
        assertEquals(128, Color.blue(half), 3);
        // Just before the end, alpha is nearly 1, and a corner pixel shows that scale 1 fills the
        // 40x40 frame.
        int end = renderer.getFrame(1499).getPixel(5, 35);
        assertEquals(255, Color.blue(end), 2);
        assertEquals(0, Color.red(end));
        renderer.setClearColor(Color.GREEN);
        // At 1500 no layer is left, so only the clear colour shows.
        assertEquals(Color.GREEN, renderer.getFrame(1500).getPixel(20, 20));
    }

    @Test
    public void aFrameAfterOnePastTheEndIsDrawnAgain() {
        MovieFrameRenderer renderer = new MovieFrameRenderer(context, 40, 40, script(), EncodeQuality.HIGH_AND_SLOW);
        assertEquals(Color.RED, renderer.getFrame(100).getPixel(20, 20));
        renderer.getFrame(1500);
        // After the frame one past the end, an earlier time must render its own content again
        // rather than keep the clear frame.
        assertEquals(Color.RED, renderer.getFrame(100).getPixel(20, 20));
    }

    @Test
    public void captionIsCentredOnItsBand() {
        Bitmap caption = new TextBitmapSource("HI", 1f, 0.5f).setBackgroundColor(Color.BLACK).setTextSizeRatio(0.4f)
                .render(context, 100, 80);
        assertEquals(100, caption.getWidth());
        // Rendered for 100x80 with a height ratio of 0.5, the caption bitmap is 100x50.
        assertEquals(50, caption.getHeight());
        int left = 100, right = 0, top = 50, bottom = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                // Pixels with green above 128 count as text against the black background.
                if (Color.green(caption.getPixel(x, y)) > 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        assertTrue(right - left > 20);
        assertEquals(50, (left + right) / 2f, 3);
        // The bounding box of the text must be centred at (50, 25), within 3 px.
        assertEquals(25, (top + bottom) / 2f, 3);
    }

    /**
     * Each callback appends its label to seen; onSeek also keeps its ms, which the test later uses
     * to place the timeline thumb.
     */
    private static class Events implements PlayerListener {
        final List<String> seen = new ArrayList<>();
        int pausedAt;

        @Override
        public void onPrepared(MoviePlayerView player) {
            seen.add("prepared");
        }

        @Override
        public void onPlay(MoviePlayerView player) {
            seen.add("end");
        }

        @Override
        public void onSeek(MoviePlayerView player, int ms) {
            seen.add("paused");
            pausedAt = ms;
        }

        @Override
        public void onStop2(MoviePlayerView player) {
            seen.add("resumed");
        }

        @Override
        public void onProgressChanged(MoviePlayerView player, int ms) {
            seen.add("dragged to " + ms);
        }
    }

    /** Draws the view and reads a pixel of the movie frame clear of the buttons and timeline. */
    private static int draw(MoviePlayerView view) {
        // Matches the 100x100 layout, so view coordinates and bitmap pixels coincide.
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(15, 20);
    }

    private static void touch(MoviePlayerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last argument is an empty meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void playsPausesSeeksAndEnds() throws Exception {
        MoviePlayerView view = new MoviePlayerView(context);
        Events events = new Events();
        view.setOnPlayStateChangeListener(events);
        final List<Integer> progress = new ArrayList<>();
        view.setOnDrawFrameListener(new ProgressListener() {
            @Override
            public void onProgress(MoviePlayerView mpv, int ms) {
                progress.add(ms);
            }
        });
        // The view is laid out before anything is drawn, so it has its 100x100 size.
        view.layout(0, 0, 100, 100);
        view.setScript(script());
        view.restart();

        assertEquals(Color.RED, draw(view));
        assertEquals("prepared", events.seen.get(0));
        assertEquals(0, (int) progress.get(0));

        // A tap on the frame pauses; the paused frame stays.
        touch(view, MotionEvent.ACTION_DOWN, 50, 30);
        touch(view, MotionEvent.ACTION_UP, 50, 30);
        assertTrue(view.isPaused());
        assertEquals("paused", events.seen.get(1));
        int pausedFrame = draw(view);
        // After 300 ms the pixel must be unchanged, which shows time does not advance while
        // paused.
        Thread.sleep(300);
        assertEquals(pausedFrame, draw(view));

        // Dragging the timeline thumb seeks, in 50 ms steps. The thumb travels over the frame
        // width less one 48 px button.
        float thumb = 52f * events.pausedAt / 1500;
        touch(view, MotionEvent.ACTION_DOWN, thumb + 24, 99);
        touch(view, MotionEvent.ACTION_MOVE, 24 + 42.5f, 99);
        touch(view, MotionEvent.ACTION_UP, 24 + 42.5f, 99);
        assertEquals("dragged to 1200", events.seen.get(2));
        int frame = draw(view);
        assertEquals(0, Color.red(frame));
        // At 1200 ms the blue fade is 700 of 1000 ms in, and 0.7 * 255 is about 178.
        assertEquals(178, Color.blue(frame), 4);

        // The play button in the middle resumes, and the movie runs to its end.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        assertFalse(view.isPaused());
        assertEquals("resumed", events.seen.get(3));
        // Keeps drawing every 20 ms, for up to about two seconds, until the end label appears.
        for (int i = 0; i < 100 && !events.seen.contains("end"); i++) {
            draw(view);
            Thread.sleep(20);
        }
        assertEquals("end", events.seen.get(4));
        // Once the movie ends, the view is paused again.
        assertTrue(view.isPaused());
    }
}
