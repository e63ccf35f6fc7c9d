/*
 * Runs HomeFragment inside MainActivity under Robolectric and holds the static helpers
 * AlarmReceiverTest also uses. Each test seeds the preference files before building the activity,
 * because the screen reads them when it starts. It then clicks the switch and moves the main
 * looper's clock forward so the countdown ticks. The results are read from the shadow
 * AlarmManager, the toasts, the recorded MediaPlayers, the preference files and the three
 * countdown TextViews.
 */
package app.ixdalia.islamic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Main text expected while the reminder is on; OFF is the text while it is off.
     */
    static final String ON = "التذكير بالصلاة علي النبي يعمل";
    static final String OFF = "التذكير بالصلاة علي النبي لايعمل";

    /** Stores a setting as the settings screen would, in file app.ixdalia.islamic2_FILE. */
    static void store(String file, String key, Object value) {
        // prefs adds the app prefix, so file "minutes_time" opens
        // "app.ixdalia.islamic2_minutes_time", the same file MainActivity.get_minutes_time reads.
        SharedPreferences.Editor editor = prefs(file).edit();
        // Picks the editor call by runtime type; any value other than Integer or Boolean is cast
        // to String, so a Long would throw ClassCastException.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is in place before the activity is built in
        // the next step.
        editor.commit();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app.ixdalia.islamic2_" + name, Context.MODE_PRIVATE);
    }

    /** Every MediaPlayer that the app creates, in order; each knows its sound. */
    static List<ShadowMediaPlayer> recordPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every data source media info of 300 ms duration and no preparation delay, so each
        // player can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The listener is static and each call replaces it, so only the list from the latest call
        // keeps receiving players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static void idleFor(long seconds) {
        // Moves the looper clock forward, running every post that falls due meanwhile, such as the
        // countdown's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void flip(MainActivity activity) {
        activity.findViewById(R.id.switchButton).performClick();
        // Runs the work posted by the click before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String countdown(MainActivity activity) {
        // Joins hours, minutes and seconds unpadded, so 2 h 15 min reads "2:15:0".
        return text(activity, R.id.hourstxt) + ":" + text(activity, R.id.minutestxt) + ":" + text(activity, R.id.secondstxt);
    }

    List<ShadowMediaPlayer> players;

    @Before
    public void setUp() {
        players = recordPlayers();
    }

    @Test
    public void startShowsStoredIntervalAndRestoresTheSwitch() {
        store("hours_time", "hours_time", 2);
        store("minutes_time", "minutes_time", 15);
        store("onOff_btn", "onOff_btn", true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.switchButton)).isChecked());
        assertEquals(ON, text(activity, R.id.maintxt));
        // With the switch restored on, the full stored interval shows, yet no alarm is scheduled:
        // starting the screen does not set one.
        assertEquals("2:15:0", countdown(activity));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void bannerShowsOnceItsAdHasLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The banner's load is answered on the main looper, so it is visible only once that post
        // has run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_adView).getVisibility());
    }

    @Test
    public void switchingOnSchedulesTheReminderAndStartsTheCountdown() {
        store("minutes_time", "minutes_time", 1);
        store("tone_sound_choose", "sound_tone", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        flip(activity);
        // Switching on at once plays a preview of the chosen tone 2.
        assertEquals(R.raw.tone2, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        idleFor(2);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60_000, alarm.getIntervalMs());
        assertTrue(prefs("onOff_btn").getBoolean("onOff_btn", false));
        assertEquals("تم تشغيل التذكير بنجاح", ShadowToast.getTextOfLatestToast().trim());
        assertEquals(ON, text(activity, R.id.maintxt));
        // Two seconds into a one-minute interval the countdown reads 0:0:58, hence the prefix
        // check rather than an exact value.
        assertTrue(countdown(activity).startsWith("0:0:5"));
    }

    @Test
    public void switchingOnWithoutAnIntervalOrAToneAsksForItAndGoesBackOff() {
        // A tone but no interval: the interval is asked for first and the switch springs back.
        store("tone_sound_choose", "sound_tone", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        flip(activity);
        assertEquals("من فضلك اختر فترة التذكير اولا", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(((Switch) activity.findViewById(R.id.switchButton)).isChecked());

        // With an interval but tone 0, the tone is asked for, so 0 counts as no tone chosen.
        store("tone_sound_choose", "sound_tone", 0);
        store("minutes_time", "minutes_time", 5);
        flip(activity);
        assertEquals("من فضلك اختر صوت المذكر اولا", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(((Switch) activity.findViewById(R.id.switchButton)).isChecked());

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(prefs("onOff_btn").getBoolean("onOff_btn", false));
        assertEquals(OFF, text(activity, R.id.maintxt));
        assertTrue(players.isEmpty());
    }

    @Test
    public void switchingOffCancelsTheReminderAndShowsTheWholeInterval() {
        store("hours_time", "hours_time", 1);
        store("minutes_time", "minutes_time", 30);
        store("tone_sound_choose", "sound_tone", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        flip(activity);
        idleFor(3);

        // Switching off after 3 s shows the whole interval, 1:30:0, not the time that was left.
        flip(activity);

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("تم ايقاف التذكير", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(prefs("onOff_btn").getBoolean("onOff_btn", true));
        assertFalse(prefs("time_saved").getBoolean("timerRunning", true));
        assertEquals(OFF, text(activity, R.id.maintxt));
        assertEquals("1:30:0", countdown(activity));
    }

    @Test
    public void comingBackGoesOnFromTheTimeLeftOrShowsTheInterval() {
        store("minutes_time", "minutes_time", 1);
        store("tone_sound_choose", "sound_tone", 3);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        flip(screen.get());
        // 10 s pass with the screen up and 55 s after it is destroyed: 65 s in all, more than one
        // 60 s interval.
        idleFor(10);
        screen.pause().stop().destroy();
        idleFor(55);

        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The new screen shows under a minute left, starting 0:0:5, so the countdown resumes from
        // saved state rather than restarting at 0:1:0.
        assertTrue(countdown(screen.get()).startsWith("0:0:5"));

        flip(screen.get());
        screen.pause().stop().destroy();
        // Once switched off, a new screen shows the full one-minute interval again.
        assertEquals("0:1:0", countdown(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
