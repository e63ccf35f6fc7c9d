/*
 * Hosts HomeFragment as the whole window content and gives it public getters and a setter for the
 * reminder settings. The on/off flag and the interval's hours and minutes are read here. The tone,
 * the shown text and the sound location come from an AlarmReceiver instance given this activity as
 * its Context. Each setting lives in its own private preference file, named by the app prefix plus
 * the setting's name.
 */
package app.ixdalia.islamic2;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.ixdalia.islamic2.ReceiverClasses.AlarmReceiver;

/**
 * The launcher: shows HomeFragment, and reads the stored settings for it from the same
 * preference files and keys as AlarmReceiver, through it where it has a getter.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Built with new and never registered, so it receives no broadcasts here and serves only as
     * the holder of its preference getters.
     */
    AlarmReceiver alarmReceiver = new AlarmReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores HomeFragment
        // itself, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }

    public boolean get_onOff_btn() {
        String PREF_NAME = "app.ixdalia.islamic2_onOff_btn";
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // False until a value has been saved, so a first start reads the reminder as off.
        return prefs.getBoolean("onOff_btn", false);
    }

    public void set_onOff_btn(boolean onOff) {
        String PREF_NAME = "app.ixdalia.islamic2_onOff_btn";
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("onOff_btn", onOff);
        // apply writes to disk later, but a following get_onOff_btn already sees the new value in
        // memory.
        editor.apply();
    }

    public int get_hours_time() {
        String PREF_NAME = "app.ixdalia.islamic2_hours_time";
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // -1 means no hours were ever stored, so callers must test for it before using the value
        // as a count.
        return prefs.getInt("hours_time", -1);
    }

    public int get_minutes_time() {
        String PREF_NAME = "app.ixdalia.islamic2_minutes_time";
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Also -1 when unset; the stored pair is the reminder interval, so hours 2 and minutes 15
        // give a 2:15:00 interval.
        return prefs.getInt("minutes_time", -1);
    }

    public int get_tone_sound() {
        return alarmReceiver.retrive_tone(this);
    }

    public String get_switch_text() {
        return alarmReceiver.get_shown_text(this);
    }

    public String get_uri_sound() {
        return alarmReceiver.get_uri_sound(this);
    }
}
