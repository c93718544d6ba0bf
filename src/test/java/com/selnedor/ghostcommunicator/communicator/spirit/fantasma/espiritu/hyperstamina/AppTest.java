package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: a fresh install each, the phone's media decoding, touches and the clock. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected Prefs prefs;
    /** Every MediaPlayer that the app creates, in order. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Prefs keeps its first instance for the process; each test is a new install.
        Field instance = Prefs.class.getDeclaredField("prefs");
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = Prefs.getInstance(app, "ghostprefs");
        // Frames run only as idle() moves the clock, as on a phone; unpaused, any idle would run
        // whole animations at once and move the clock past the app's timings.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    protected MainActivity launchWithTutorialDone() {
        prefs.saveStringData("tutorial", "si");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected Result launchResult(String tipo) {
        Intent intent = new Intent(app, Result.class).putExtra("tipo", tipo);
        return Robolectric.buildActivity(Result.class, intent).setup().get();
    }

    /** Taps a button of the main screen and returns the dialog that it opens. */
    protected static Dialog open(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Lets the clock run, a frame at a time. */
    protected static void idle(long millis) {
        for (long ran = 0; ran < millis; ran += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to three seconds of real time for the app's Timer threads, running what they post. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
    }
}
