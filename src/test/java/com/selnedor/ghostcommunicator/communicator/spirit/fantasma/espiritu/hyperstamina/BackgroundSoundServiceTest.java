/*
 * Runs the background sound service through create, start and destroy, checking that its
 * MediaPlayer loops while started and is released at the end.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class BackgroundSoundServiceTest extends AppTest {

    @Test
    public void soundLoopsWhileStartedAndIsReleasedWhenStopped() {
        // Launching the main screen requests the service, and its intent is reused to start the
        // service directly.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // Cleared so that only players made by the service itself are counted.
        players.clear();

        ServiceController<BackgroundSoundService> service =
                Robolectric.buildService(BackgroundSoundService.class, started).create().startCommand(0, 1);
        assertEquals(1, players.size());
        MediaPlayer sound = players.get(0);
        assertTrue(sound.isPlaying());
        assertTrue(sound.isLooping());

        service.destroy();
        // END is the state that release() leaves a player in; stop() alone would leave it STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }
}
