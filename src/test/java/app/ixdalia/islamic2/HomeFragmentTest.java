package app.ixdalia.islamic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    static void store(String name, String key, Object value) {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("app.ixdalia.islamic2_" + name, 0).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsStoredIntervalAndRestoresTheSwitch() {
        store("hours_time", "hours_time", 2);
        store("minutes_time", "minutes_time", 15);
        store("onOff_btn", "onOff_btn", true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.switchButton)).isChecked());
        assertEquals("التذكير بالصلاة علي النبي يعمل", text(activity, R.id.maintxt));
        assertEquals("2", text(activity, R.id.hourstxt));
        assertEquals("15", text(activity, R.id.minutestxt));
        assertEquals("0", text(activity, R.id.secondstxt));
    }

    @Test
    public void bannerShowsOnceItsAdHasLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_adView).getVisibility());
    }
}
