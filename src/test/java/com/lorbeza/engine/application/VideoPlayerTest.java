/*
 * Drives VideoPlayer through Robolectric's MediaPlayer shadow on a 400x400 display. After init and
 * play, a VideoPlayerView appears in the layout; the player is preparing once the view's surface
 * is created and sized, and starts after the next idle. The tests check the controls, the size and
 * position each scaling mode gives the 200x100 clip, and that the clip's end notifies the engine
 * with the value given to the constructor before stop removes the view.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(GameTestRunner.class)
@Config(qualifiers = "w400dp-h400dp-mdpi")
public class VideoPlayerTest {
    private MediaPlayer player;
    private ShadowMediaPlayer shadow;
    private VideoPlayer video;
    private VideoPlayerView view;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // The clip: 40 min of 200x100 video, as the decoder reports it once prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2400000, 0));
        ShadowMediaPlayer.setCreateListener((mp, sh) -> {
            player = mp;
            shadow = sh;
            // The video size is set on the shadow so that scaling has a 2:1 clip to work with.
            ReflectionHelpers.setField(sh, "videoWidth", 200);
            ReflectionHelpers.setField(sh, "videoHeight", 100);
        });
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        File clip = new File(activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Written so the path given to init names an existing file.
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        }
        video = new VideoPlayer(42L);
        video.init(clip.getPath(), false);
        video.play();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Index 1 is the view that play added, after the layout's first child.
        view = (VideoPlayerView) layout.getChildAt(1);
        idle();
        // As the system does: the surface is created once the view is laid out, then sized.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        // Preparation has begun but not finished; the idle that follows lets it complete.
        assertEquals(State.PREPARING, shadow.getState());
        idle();
    }

    private void idle() {
        // Runs main-looper work due within the next 20 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The view's size and place on the 400x400 display after a layout pass. */
    private void assertPlaced(int width, int height, float x, float y) {
        // A layout is requested and then run by idling, so the measured size and position reflect
        // the current settings.
        video.requestLayout();
        idle();
        assertEquals(width + "x" + height + " at " + x + "," + y, view.getMeasuredWidth() + "x"
                + view.getMeasuredHeight() + " at " + view.getX() + "," + view.getY());
    }

    @Test
    public void playStartsOnceThePlayerIsPreparedAndLaidOut() {
        assertEquals(State.STARTED, shadow.getState());
        // The default mode stretches the video over the whole display.
        assertPlaced(400, 400, 0, 0);
    }

    @Test
    public void controlsReachThePlayer() {
        video.pause();
        assertEquals(State.PAUSED, shadow.getState());
        video.seek(1500);
        idle();
        // seek takes milliseconds and the position reports microseconds: 1500 ms is 1500000.
        assertEquals(1500000, video.getPlaybackPosition());
        video.seek(2200000); // past 35.8 min, in microseconds past an int
        idle();
        assertEquals(2200000000L, video.getPlaybackPosition());
        // The 2400000 ms clip reports 2400000000 µs, also past an int.
        assertEquals(2400000000L, video.getDuration());
        video.resume();
        assertEquals(State.STARTED, shadow.getState());
        video.setLoop(true);
        assertTrue(player.isLooping());
        video.setVolume(0.25f);
        assertEquals(0.25f, shadow.getLeftVolume(), 0f);
        assertEquals(0.25f, shadow.getRightVolume(), 0f);
    }

    @Test
    public void scalingModesSizeAndPlaceTheVideo() {
        video.setScalingMode(1); // fill: covers the display, centered
        // Fill scales by max(400 / 200, 400 / 100) = 4, giving 800x400, and centering puts x at
        // (400 - 800) / 2 = -200.
        assertPlaced(800, 400, -200, 0);
        video.setScalingMode(2); // fit: inside the display, centered
        // Fit scales by min(2, 4) = 2, giving 400x200, and centering puts y at (400 - 200) / 2 =
        // 100.
        assertPlaced(400, 200, 0, 100);
        video.setScalingMode(3); // none: the fitted size times the factor, at the given place
        video.setSizeRelative(0.5f);
        video.setPositionRelative(0.25f, 0.75f, true);
        // Half the fitted 400x200 is 200x100. With true, the fractions apply to the room left
        // over: x = 0.25 * (400 - 200) = 50 and y = 0.75 * (400 - 100) = 225.
        assertPlaced(200, 100, 50, 225);
        video.setSizeRelative(0.25f, 0.5f);
        video.setPositionRelative(0.25f, 0.75f, false);
        // Two factors apply to the display: 0.25 * 400 = 100 wide and 0.5 * 400 = 200 high. With
        // false, the fractions place the corner on the display at 0.25 * 400 = 100 and 0.75 * 400
        // = 300.
        assertPlaced(100, 200, 100, 300);
        video.setScalingMode(2); // fit into a 200x200 frame at 100,50
        video.setReferenceFrame(100, 50, 200, 200);
        video.useReferenceFrame(true);
        // Fitting into 200x200 scales by min(1, 2) = 1, giving 200x100, centered at x = 100 and y
        // = 50 + (200 - 100) / 2 = 100.
        assertPlaced(200, 100, 100, 100);
    }

    @Test
    public void endOfClipTellsTheEngineAndStopRemovesTheView() {
        // 41 minutes of simulated time run past the 40-minute clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(41));
        // The engine hears of the completion with the 42 given to the constructor.
        assertEquals(42L, Engine.last("onCompletion").arg(0));
        video.stop();
        assertNull(view.getParent());
        // Stop detaches the view and releases the player into its end state.
        assertEquals(State.END, shadow.getState());
    }
}
