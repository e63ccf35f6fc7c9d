/*
 * Runs a repeating reminder driven by the alarm service and by values kept in several
 * SharedPreferences files. SetAlarm previews the chosen tone, stores the enabled flag and
 * schedules a repeating wake-up broadcast back to this receiver, using the interval built from
 * stored hours and minutes. Each delivered broadcast notifies listeners, restarts a countdown that
 * records the time left, and may show the stored text and play the stored tone. After a reboot the
 * alarm is scheduled again if the flag is still set. CancelAlarm clears the flag and removes the
 * scheduled broadcast.
 */
package app.ixdalia.islamic2.ReceiverClasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import app.ixdalia.islamic2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The system creates a new receiver instance for each broadcast, so the only state carried between
 * calls is the static timer and the preference files.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Sent first on every delivery, including boot and when the reminder is off, so any
        // listener learns of each broadcast whichever branch runs next.
        context.sendBroadcast(new Intent("thisIsForMyFragment"));
        // Alarms set with the alarm service do not survive a reboot, so the boot broadcast
        // schedules them again, but only while the stored flag says the reminder is on.
        if ("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(intent.getAction()) && retrive_condition(context)) {
            SetAlarm(context, retrive_time(context), retrive_tone(context), get_shown_text(context), get_uri_sound(context));
            // SetAlarm has already started a timer; this call cancels that one and starts another
            // from the full interval.
            startTimer(context, true);
        } else if (retrive_condition(context)) {
            startTimer(context, true);
            // The text shows only when some text is stored and the switch value is non-zero. With
            // no text saved the getter returns the literal "null", which this check rejects.
            if (!get_shown_text(context).equalsIgnoreCase("null") && get_switch_button(context) != 0) {
                Toast toast = Toast.makeText(context, Html.fromHtml("<big><b>" + get_shown_text(context) + "</b></big>"), Toast.LENGTH_SHORT);
                View view = toast.getView();
                // Text toasts have no view in apps that target Android 11 or later.
                if (view != null) {
                    view.setBackgroundResource(R.drawable.textinputborder);
                    toast.setView(view);
                }
                toast.show();
            }
            // Tone 0 is silent, 1 to 3 are bundled sounds, and 4 is a file path from preferences.
            // Any other value matches no case and plays nothing.
            switch (retrive_tone(context)) {
                case 0:
                    break;
                case 1:
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.tone);
                    // Each player frees itself when playback ends, since the receiver keeps no
                    // reference to stop it later.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    });
                    mediaPlayer.start();
                    break;
                case 2:
                    MediaPlayer mediaPlayer2 = MediaPlayer.create(context, R.raw.tone2);
                    mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    });
                    mediaPlayer2.start();
                    break;
                case 3:
                    MediaPlayer mediaPlayer3 = MediaPlayer.create(context, R.raw.tone3);
                    mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    });
                    mediaPlayer3.start();
                    break;
                case 4:
                    // If the stored path names no existing file, the first bundled tone plays
                    // instead.
                    if (new File(get_uri_sound(context)).exists()) {
                        MediaPlayer mediaPlayer4 = new MediaPlayer();
                        mediaPlayer4.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // The player keeps its own copy of the descriptor, so the stream is closed
                        // here; a file that cannot be opened is not prepared and plays nothing.
                        try (FileInputStream stream = new FileInputStream(new File(get_uri_sound(context)))) {
                            mediaPlayer4.setDataSource(stream.getFD());

                            // prepareAsync returns before the player is ready, so playback starts
                            // from this callback.
                            mediaPlayer4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer4.start();
                                }
                            });
                            mediaPlayer4.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The player releases itself once the custom sound has finished.
                        mediaPlayer4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.reset();
                                mediaPlayer.release();
                            }
                        });
                    } else {
                        MediaPlayer mediaPlayer1 = MediaPlayer.create(context, R.raw.tone);
                        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.reset();
                                mediaPlayer.release();
                            }
                        });
                        mediaPlayer1.start();
                    }
                    break;
            }
        } else {
            // Passing false starts no timer; startTimer acts only when given true.
            startTimer(context, false);
        }
    }

    /**
     * Arms the reminder. time_chosen is both the first delay and the repeat period. For example, 1
     * hour and 30 minutes gives 5,400,000 ms: the first broadcast comes at now + 5,400,000 and
     * then every 5,400,000 ms after. Tone 0 or an unknown value gives no preview.
     */
    public void SetAlarm(Context context, long time_chosen, int tone_chosen, String text_shown, String sound_uri) {
        startTimer(context, true);
        switch (tone_chosen) {
            case 1:
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.tone);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                });
                // The stored condition is only set to true further down, so the preview plays when
                // a reminder is first enabled. On the boot path the condition is already true, so
                // nothing plays and the player is released.
                if (!retrive_condition(context)) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.release();
                }
                break;
            case 2:
                MediaPlayer mediaPlayer2 = MediaPlayer.create(context, R.raw.tone2);
                mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                });
                if (!retrive_condition(context)) {
                    mediaPlayer2.start();
                } else {
                    mediaPlayer2.release();
                }
                break;
            case 3:
                MediaPlayer mediaPlayer3 = MediaPlayer.create(context, R.raw.tone3);
                mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                });
                if (!retrive_condition(context)) {
                    mediaPlayer3.start();
                } else {
                    mediaPlayer3.release();
                }
                break;
            case 4:
                if (new File(get_uri_sound(context)).exists()) {
                    MediaPlayer mediaPlayer4 = new MediaPlayer();
                    mediaPlayer4.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try (FileInputStream stream = new FileInputStream(new File(get_uri_sound(context)))) {
                        mediaPlayer4.setDataSource(stream.getFD());

                        mediaPlayer4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mediaPlayer4.start();
                            }
                        });
                        // As in the other branches, the condition gates the preview. It is read
                        // here, since it is set to true before preparation finishes.
                        if (!retrive_condition(context)) {
                            mediaPlayer4.prepareAsync();
                        } else {
                            mediaPlayer4.release();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mediaPlayer4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    });
                } else {
                    MediaPlayer mediaPlayer1 = MediaPlayer.create(context, R.raw.tone);
                    mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                    });
                    if (!retrive_condition(context)) {
                        mediaPlayer1.start();
                    } else {
                        mediaPlayer1.release();
                    }
                }
                break;

        }

        // A fixed Arabic message confirming the reminder; it is shown every time this method runs,
        // including after a reboot.
        Toast toast = Toast.makeText(context, Html.fromHtml("<big><b> تم تشغيل التذكير بنجاح </b></big>"), Toast.LENGTH_SHORT);
        View view = toast.getView();
        // Text toasts have no view in apps that target Android 11 or later.
        if (view != null) {
            view.setBackgroundResource(R.drawable.textinputborder);
            toast.setView(view);
        }
        toast.show();
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        // The request code 0 and the explicit intent for this class are the same as in
        // CancelAlarm. The two PendingIntents therefore match, so cancel finds this alarm and a
        // repeat call to SetAlarm replaces the earlier schedule.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), 0);
        // commit writes synchronously, so the flag is stored before the alarm is scheduled. The
        // preview checks above already ran against the old value.
        set_condition(context, true);
        // RTC_WAKEUP uses wall-clock time and wakes the device. On recent Android versions
        // repeating alarms are inexact, so the system may shift when they are delivered.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + time_chosen, time_chosen, pendingIntent);
    }

    /**
     * Clearing the flag means any broadcast that is still delivered falls into the branch that
     * neither shows text nor plays a tone.
     */
    public void CancelAlarm(Context context) {
        Toast toast = Toast.makeText(context, Html.fromHtml("<big><b> تم ايقاف التذكير </b></big>"), Toast.LENGTH_SHORT);
        View view = toast.getView();
        // Text toasts have no view in apps that target Android 11 or later.
        if (view != null) {
            view.setBackgroundResource(R.drawable.textinputborder);
            toast.setView(view);
        }
        toast.show();
        set_condition(context, false);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Static, so every receiver instance in the same process shares it; it does not outlive the
     * process.
     */
    private static CountDownTimer timer;

    /**
     * With true, the countdown restarts from the full stored interval; false leaves any running
     * timer as it is.
     */
    public void startTimer(final Context context, boolean start_end) {
        if (start_end) {
            // Each tick starts a timer, so the one still running is cancelled first.
            if (timer != null) {
                timer.cancel();
            }
            // Counts down one interval, ticking once per second. For 30 minutes it runs 1,800,000
            // ms and records roughly 1,799,000, 1,798,000 and so on.
            timer = new CountDownTimer(retrive_time(context), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String PREF_NAME = "app.ixdalia.islamic2_time_saved";
                    final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The time left is stored on every tick; apply writes in the background, so
                    // the tick does not block.
                    editor.putLong("TimeSaved", millisUntilFinished);
                    editor.apply();
                }

                @Override
                public void onFinish() {
                    // Restarting on finish keeps the countdown cycling even if an alarm broadcast
                    // arrives late, and each broadcast restarts it again.
                    startTimer(context, true);
                }
            }.start();
        }
    }

    /**
     * Adds the stored hours and minutes as milliseconds. A missing key reads as -1 and, like 0, is
     * skipped by the positive checks, so nothing stored gives 0. Example: 2 hours and 15 minutes
     * gives 7,200,000 + 900,000 = 8,100,000.
     */
    public long retrive_time(Context context) {
        String PREF_NAME = "app.ixdalia.islamic2_hours_time";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int hours = prefs.getInt("hours_time", -1);

        String PREF_NAME1 = "app.ixdalia.islamic2_minutes_time";
        final SharedPreferences prefs1 = context.getSharedPreferences(PREF_NAME1, Context.MODE_PRIVATE);
        int minutes = prefs1.getInt("minutes_time", -1);

        // Total interval in milliseconds
        long total_time = 0;
        if (hours > 0) {
            total_time += TimeUnit.HOURS.toMillis(hours);
        }
        if (minutes > 0) {
            total_time += TimeUnit.MINUTES.toMillis(minutes);
        }
        return total_time;
    }

    /**
     * commit writes synchronously, so a later read in the same flow sees the new value.
     */
    public void set_condition(Context context, boolean cond) {
        String PREF_NAME = "app.ixdalia.islamic2_receiver_condition";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("receiver_condition", cond);
        editor.commit();
    }

    /**
     * Defaults to false, so the reminder counts as off until SetAlarm has stored true.
     */
    public boolean retrive_condition(Context context) {
        String PREF_NAME = "app.ixdalia.islamic2_receiver_condition";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("receiver_condition", false);

    }

    /**
     * Defaults to 0, the silent case in the tone switches.
     */
    public int retrive_tone(Context context) {
        String PREF_NAME = "app.ixdalia.islamic2_tone_sound_choose";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("sound_tone", 0);
    }

    /**
     * Returns the literal string "null" when no path has been stored.
     */
    public String get_uri_sound(Context context) {
        String PREF_NAME = "app.ixdalia.islamic2_sound_uri";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString("sound_uri", "null");
    }

    /**
     * Returns the literal string "null" when no text is stored; onReceive compares against that
     * string to skip the toast.
     */
    public String get_shown_text(Context context) {
        String PREF_NAME = "app.ixdalia.islamic2_switch_text";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString("switch_text", "null");
    }

    /**
     * Defaults to 0, which suppresses the text toast in onReceive.
     */
    public int get_switch_button(Context context) {
        String PREF_NAME = "app.ixdalia.islamic2_switch_button";
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("switch_button", 0);
    }
}
