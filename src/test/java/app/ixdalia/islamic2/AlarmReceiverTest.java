/*
 * Drives AlarmReceiver by real broadcasts under Robolectric, with settings written through
 * HomeFragmentTest.store. To fire an alarm, the reminder is switched on through the screen so the
 * screen schedules it. The scheduled PendingIntent is then sent and the main looper drained so the
 * receiver runs. Assertions look at the broadcast meant for the fragment, the latest toast, and
 * which MediaPlayer was created and whether it plays.
 */
package app.ixdalia.islamic2;

import static app.ixdalia.islamic2.HomeFragmentTest.alarms;
import static app.ixdalia.islamic2.HomeFragmentTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ixdalia.islamic2.ReceiverClasses.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * The same application Context through which the receiver and the preference files are
     * reached.
     */
    final Application app = RuntimeEnvironment.getApplication();
    List<ShadowMediaPlayer> players;

    @Before
    public void setUp() {
        // Replaces the static create listener, so players gets only MediaPlayers made during this
        // test.
        players = HomeFragmentTest.recordPlayers();
        // Every test starts with a one-minute interval, which lets the switch turn on and makes
        // the alarm repeat every 60 000 ms.
        store("minutes_time", "minutes_time", 1);
    }

    /** Turns the reminder on through the screen's switch, as its user does, and fires its alarm. */
    void turnOnAndFire() throws Exception {
        HomeFragmentTest.flip(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Switching on already plays a preview tone and shows a toast; clearing both leaves only
        // what the fired alarm produces.
        players.clear();
        ShadowToast.reset();
        // Sends the alarm's PendingIntent as AlarmManager would at its trigger time.
        alarms().peekNextScheduledAlarm().operation.send();
        // The broadcast is delivered on the main looper, so nothing reaches the receiver until it
        // is drained.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean sentToTheFragment() {
        // True if any broadcast so far carried the action the receiver uses to notify the
        // fragment.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "thisIsForMyFragment".equals(i.getAction()));
    }

    @Test
    public void firedAlarmShowsTheTextAndPlaysTheTone() throws Exception {
        store("tone_sound_choose", "sound_tone", 2);
        store("switch_text", "switch_text", "صلوا على النبي");
        // Without this value the fallback test below gets no toast, so the stored 1 is what lets
        // the text be shown.
        store("switch_button", "switch_button", 1);

        turnOnAndFire();

        assertTrue(sentToTheFragment());
        assertEquals("صلوا على النبي", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.tone2, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void firedAlarmFallsBackToTheBundledToneWhenTheUsersFileIsGone() throws Exception {
        store("tone_sound_choose", "sound_tone", 4);
        // Tone choice 4 points at the user's file, and this path does not exist, so the receiver
        // falls back to R.raw.tone.
        store("sound_uri", "sound_uri", "/sdcard/gone.mp3");
        store("switch_text", "switch_text", "صلوا على النبي");

        turnOnAndFire();

        assertNull(ShadowToast.getLatestToast());
        assertEquals(R.raw.tone, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void usersFileThatCannotBeOpenedPlaysNothing() throws Exception {
        store("tone_sound_choose", "sound_tone", 4);
        // A directory that exists but cannot be opened as audio: a player is created but never
        // plays.
        store("sound_uri", "sound_uri", app.getFilesDir().getPath());

        turnOnAndFire();

        assertFalse(players.get(0).isReallyPlaying());
    }

    @Test
    public void firedAlarmWithTheReminderOffPlaysNothing() {
        store("tone_sound_choose", "sound_tone", 1);

        // Sent directly, with the reminder never switched on: the fragment is still notified, yet
        // no player is created.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sentToTheFragment());
        assertTrue(players.isEmpty());
    }

    @Test
    public void bootSchedulesTheReminderAgainOnlyWhenItWasOn() {
        store("tone_sound_choose", "sound_tone", 1);
        // With no stored condition, boot schedules nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        new AlarmReceiver().set_condition(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // After set_condition(true) boot schedules again at the stored one-minute interval, as a
        // wakeup alarm on the wall clock.
        assertEquals(60_000, alarm.getIntervalMs());
    }
}
