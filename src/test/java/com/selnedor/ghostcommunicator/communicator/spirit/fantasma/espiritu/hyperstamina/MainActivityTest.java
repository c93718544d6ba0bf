/*
 * Drives the main screen as a user would: the first-launch tutorial of tap-target prompts, the
 * wheel whose angle chooses which reading a full hold of the circle opens, that hold's particles,
 * sound and early-lift penalty, the settings and info dialogs, and the rate button. Touches are
 * sent as MotionEvents at computed positions, and idle() moves the paused clock so that timed
 * steps happen in order. Steps driven by the app's Timer threads are awaited with idleUntil()
 * instead.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    private static View lastOfDecor(Activity activity) {
        // A shown prompt sits on top of the decor view, so the newest overlay is the last child.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    private static boolean showsPrompt(Activity activity) {
        // This is matched on the class-name suffix; when no prompt is shown, the last child is the
        // screen's own content and this is false.
        return lastOfDecor(activity).getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView");
    }

    /** The prompt on screen, laid out again: its one measure pass leaves it 0x0 here. */
    private static View prompt(Activity activity) {
        View prompt = lastOfDecor(activity);
        prompt.requestLayout();
        // requestLayout only marks the view; the pass runs when the looper does, and a second of
        // frames is allowed before the prompt is touched.
        idle(1000);
        return prompt;
    }

    private static void tapPromptAt(View prompt, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The tap goes to the target's centre in window coordinates; for example, a 100x50 target
        // at (20, 300) is tapped at (70, 325).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        // A tap needs both DOWN and UP; idle(0) then runs what the tap posted.
        touch(prompt, MotionEvent.ACTION_DOWN, x, y);
        touch(prompt, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    @Test
    public void firstLaunchShowsMainScreenWithFirstPromptAndStartsSound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lloscuridad).getVisibility());
        assertFalse(activity.findViewById(R.id.circulo).isEnabled());
        assertTrue(showsPrompt(activity));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("no", prefs.getStringData("tutorial"));
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundSoundService.class.getName(), sound.getComponent().getClassName());
    }

    @Test
    public void tutorialWalksFivePromptsThenUnlocksTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These are the targets in the order the prompts ask for them; a tap on each one advances
        // the tutorial to the next prompt.
        int[] targets = {R.id.ivComunica, R.id.circulo, R.id.ivInfo, R.id.ivSettings, R.id.ivRateStar};
        View shown = null;
        for (int target : targets) {
            View prompt = prompt(activity);
            assertTrue(showsPrompt(activity));
            // Each tap must put up a new prompt view, not leave the previous one on screen.
            assertNotSame(shown, prompt);
            shown = prompt;
            // The flag stays "no" until the fifth prompt is tapped.
            assertEquals("no", prefs.getStringData("tutorial"));
            tapPromptAt(prompt, activity.findViewById(target));
        }

        assertEquals("si", prefs.getStringData("tutorial"));
        assertEquals(View.GONE, activity.findViewById(R.id.lloscuridad).getVisibility());
        assertTrue(activity.findViewById(R.id.circulo).isEnabled());
        // Circle and wheel open at once, but settings stays disabled a little longer.
        assertFalse(activity.findViewById(R.id.ivSettings).isEnabled());
        // After one more second, the last prompt has gone and every button of the bar is enabled.
        idle(1000);
        assertFalse(showsPrompt(activity));
        assertTrue(activity.findViewById(R.id.ivSettings).isEnabled());
        assertTrue(activity.findViewById(R.id.ivInfo).isEnabled());
        assertTrue(activity.findViewById(R.id.ivRateStar).isEnabled());

        // A second launch reads "si" from the same Prefs instance, so it skips the tutorial
        // entirely.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(showsPrompt(second));
        assertEquals(View.GONE, second.findViewById(R.id.lloscuridad).getVisibility());
        assertTrue(second.findViewById(R.id.circulo).isEnabled());
        assertTrue(second.findViewById(R.id.ivSettings).isEnabled());
    }

    /** A drag on the wheel from its top to dx right of its centre (left when negative). */
    private static void turnWheel(MainActivity activity, float dx) {
        View wheel = activity.findViewById(R.id.ivComunica);
        // This is integer division: a 301 px wide wheel gives xc = 150.
        float xc = wheel.getWidth() / 2, yc = wheel.getHeight() / 2;
        // The drag goes from the top centre to mid-height beside the centre; +40 px (right) gives
        // interrumpir and -40 px (left) gives presente.
        touch(wheel, MotionEvent.ACTION_DOWN, xc, 0);
        touch(wheel, MotionEvent.ACTION_MOVE, xc + dx, yc);
        touch(wheel, MotionEvent.ACTION_UP, xc + dx, yc);
    }

    @Test
    public void wheelAngleChoosesTheReadingThatAFullHoldOpens() {
        // null means no turn, leaving the wheel at its starting reading, pregunta.
        Object[][] cases = {{40f, "interrumpir"}, {-40f, "presente"}, {null, "pregunta"}};
        for (Object[] reading : cases) {
            // A fresh activity for each case restarts the wheel from its starting angle.
            MainActivity activity = launchWithTutorialDone();
            if (reading[0] != null) {
                turnWheel(activity, (Float) reading[0]);
            }
            touch(activity.findViewById(R.id.circulo), MotionEvent.ACTION_DOWN, 10, 10);
            // After 8 s of holding, the warning shows and the circle locks, but Result has not
            // started yet.
            idle(8000);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvaviso).getVisibility());
            assertFalse(activity.findViewById(R.id.circulo).isEnabled());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // After 6 s more, Result starts with the chosen reading and the main screen finishes.
            idle(6000);
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertEquals(Result.class.getName(), result.getComponent().getClassName());
            assertEquals(reading[1], result.getStringExtra("tipo"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void holdingTheCircleEmitsParticlesAndPlaysTheDroneWhenSoundIsOn() throws Exception {
        // Both values of the sound setting are tried; only "si" must play the sound.
        for (String sonido : new String[] {"si", "no"}) {
            prefs.saveStringData("sonido", sonido);
            MainActivity activity = launchWithTutorialDone();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Cleared so that only the player made by the hold is counted.
            players.clear();

            touch(activity.findViewById(R.id.circulo), MotionEvent.ACTION_DOWN, 10, 10);
            // Content starts with one child, so more than one means oneShot added particle views;
            // they come from a Timer thread, so this waits in real time.
            idleUntil(() -> content.getChildCount() > 1);

            assertTrue(content.getChildCount() > 1);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.animaMain).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.animaMainBolas).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
            assertEquals(1, players.size());
            assertEquals(sonido.equals("si"), players.get(0).isPlaying());
            // Lifting ends the hold before the next round.
            touch(activity.findViewById(R.id.circulo), MotionEvent.ACTION_UP, 10, 10);
        }
    }

    @Test
    public void liftingEarlyCancelsVibratesAndLocksForTwoSeconds() throws Exception {
        MainActivity activity = launchWithTutorialDone();
        View circle = activity.findViewById(R.id.circulo);
        View wheel = activity.findViewById(R.id.ivComunica);

        touch(circle, MotionEvent.ACTION_DOWN, 10, 10);
        idle(1000);
        // Lifting after 1 s ends the hold well before the 8 s that a full hold needs.
        touch(circle, MotionEvent.ACTION_UP, 10, 10);

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The cancel vibrates for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertFalse(circle.isEnabled());
        assertFalse(wheel.isEnabled());
        // By 1.6 s after the lift, the wheel is running a RotateAnimation.
        idle(1600);
        assertTrue(wheel.getAnimation() instanceof android.view.animation.RotateAnimation);
        // Even 12 s later no Result has started and no warning shows, so the hold really was
        // cancelled.
        idle(12000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvaviso).getVisibility());

        // The circle and wheel are unlocked again from a Timer thread, hence the real-time wait.
        idleUntil(circle::isEnabled);
        assertTrue(circle.isEnabled());
        assertTrue(wheel.isEnabled());
    }

    @Test
    public void settingsShowSaveAndApplySoundAndScreen() {
        MainActivity activity = launchWithTutorialDone();
        // Clears the service that the launch started, so the checks below see only what the dialog
        // does.
        shadowOf(app).clearStartedServices();

        Dialog settings = open(activity, R.id.ivSettings);
        CheckBox sound = settings.findViewById(R.id.cbsonido);
        CheckBox screen = settings.findViewById(R.id.cbscreen);
        // On a fresh install, sound and screen-on are both checked.
        assertTrue(sound.isChecked());
        assertTrue(screen.isChecked());
        sound.setChecked(false);
        // Closing with the back text saves the unchecked sound as "no" and stops the sound
        // service.
        settings.findViewById(R.id.tvregresadialogsettings).performClick();
        assertFalse(settings.isShowing());
        assertEquals("no", prefs.getStringData("sonido"));
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings = open(activity, R.id.ivSettings);
        sound = settings.findViewById(R.id.cbsonido);
        assertFalse(sound.isChecked());
        sound.setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cbscreen)).setChecked(false);
        // Checking sound again restarts the service; the unchecked screen box is saved under
        // pantalla.
        settings.findViewById(R.id.tvregresadialogsettings).performClick();
        assertEquals("si", prefs.getStringData("sonido"));
        assertEquals("no", prefs.getStringData("pantalla"));
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        settings = open(activity, R.id.ivSettings);
        ((CheckBox) settings.findViewById(R.id.cbsonido)).setChecked(false);
        // The system Back button closes the dialog without saving, so sonido stays "si".
        settings.onBackPressed();
        assertFalse(settings.isShowing());
        assertEquals("si", prefs.getStringData("sonido"));

        MainActivity next = launchWithTutorialDone();
        // A later launch reads pantalla "no" and leaves FLAG_KEEP_SCREEN_ON unset.
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void infoShowsSevenLinesAndItsBackTextClosesIt() {
        Dialog info = open(launchWithTutorialDone(), R.id.ivInfo);
        int[] lines = {R.id.tv_dg1, R.id.tv_dg2, R.id.tv_dg3, R.id.tv_dg4, R.id.tv_dg5, R.id.tv_dg6, R.id.tv_dg7};
        for (int line : lines) {
            // Each of the seven lines must have text other than whitespace.
            assertFalse(((TextView) info.findViewById(line)).getText().toString().trim().isEmpty());
        }
        info.findViewById(R.id.tvregresadialog).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void rateOpensTheStoreAppOrElseItsWebPage() {
        MainActivity activity = launchWithTutorialDone();
        String id = "details?id=" + app.getPackageName();

        activity.findViewById(R.id.ivRateStar).performClick();
        // Before checkActivities is turned on, any intent counts as started, so the market: link
        // is what is recorded.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://" + id, market.getDataString());

        // No app takes market: now; a browser takes the https page.
        shadowOf(app).checkActivities(true);
        // Only the https store page gets a handler, so the second click must land there.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + id));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.ivRateStar).performClick();
        // With no handler for market:, the same click ends by starting the https page instead.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
