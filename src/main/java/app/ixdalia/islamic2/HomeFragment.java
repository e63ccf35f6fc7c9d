/*
 * Runs the home screen of a repeating reminder, with an on/off switch, a countdown showing hours,
 * minutes and seconds, and banner and interstitial ads. The reminder interval, tone, text and
 * sound are read from getters on MainActivity, so this fragment only works when attached to that
 * activity. Turning the switch on stores the interval in milliseconds in the
 * "app.ixdalia.islamic2_time_saved" preferences and starts a CountDownTimer that restarts itself
 * with that stored value. The same values go to AlarmReceiver.SetAlarm, while turning the switch
 * off cancels the alarm and shows the full interval again. The "timerRunning" flag is written in
 * onStop and when switching off, and onStart and onResume read it to decide whether to restart the
 * countdown or just display the interval.
 */
package app.ixdalia.islamic2;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ixdalia.islamic2.ReceiverClasses.AlarmReceiver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {

    InterstitialAd interstitialAd;
    private AdView mAdView;
    Switch switchButton;
    TextView mainText, hoursText, minutesText, secondText;
    /**
     * One receiver instance both schedules and cancels the system alarm, so switching on and off
     * go through the same object.
     */
    AlarmReceiver alarmReceiver = new AlarmReceiver();
    /**
     * Holds the current countdown so it can be cancelled before a new one starts, on reset, and
     * when the view is destroyed.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set true when a countdown starts and false when switched off or reset; onStop saves it so
     * the next onStart or onResume knows whether to resume counting.
     */
    private boolean mTimerRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mAdView = view.findViewById(R.id.banner_adView);
        // The banner only becomes visible from onAdLoaded, so a failed load leaves it as the
        // layout defines it.
        showBannerAdview();

        List<String> testDeviceIds = Arrays.asList("F080B1C5578525BCE77E7B48B8CE38F7", "8E0853EF4D6B4C976B33281E13C83ADF", "5E547CA9088DBD626FC23F11BED927D3");
        // Ad requests made after this configuration is set are served as test ads on the listed
        // devices.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // The initialization result is ignored; ad loads are issued without waiting for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        hoursText = view.findViewById(R.id.hourstxt);
        minutesText = view.findViewById(R.id.minutestxt);
        secondText = view.findViewById(R.id.secondstxt);
        mainText = view.findViewById(R.id.maintxt);

        switchButton = view.findViewById(R.id.switchButton);

        // The switch is restored before its listener is attached below, so this setChecked does
        // not trigger startAlerm or schedule a second alarm.
        if (((MainActivity) getContext()).get_onOff_btn()) {
            switchButton.setChecked(true);
            mainText.setText("التذكير بالصلاة علي النبي يعمل");
        }

        // A saved value of zero or more is shown as is; a negative value leaves the layout's text
        // in place.
        if (((MainActivity) getContext()).get_hours_time() >= 0) {
            hoursText.setText(String.valueOf(((MainActivity) getContext()).get_hours_time()));
        }

        if (((MainActivity) getContext()).get_minutes_time() >= 0) {
            minutesText.setText(String.valueOf(((MainActivity) getContext()).get_minutes_time()));

        }

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Every toggle, on or off, requests an interstitial, which is shown as soon as it
                // loads.
                loadInterstitialAd();
                if (isChecked) {
                    startAlerm();

                } else {
                    mTimerRunning = false;
                    ((MainActivity) getContext()).set_onOff_btn(false);
                    switchButton.setChecked(false);
                    // Same interval sum as in startAlerm: for example, 1 hour and 30 minutes gives
                    // 3,600,000 + 1,800,000 = 5,400,000 ms, which resetTimer then displays as 1 :
                    // 30 : 0.
                    long totalTime = 0;
                    if (((MainActivity) getContext()).get_hours_time() > 0) {
                        totalTime += TimeUnit.HOURS.toMillis(((MainActivity) getContext()).get_hours_time());
                    }
                    if (((MainActivity) getContext()).get_minutes_time() > 0) {
                        totalTime += TimeUnit.MINUTES.toMillis(((MainActivity) getContext()).get_minutes_time());

                    }

                    resetTimer(totalTime);

                    // mark the timer as stopped
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("app.ixdalia.islamic2_time_saved", MODE_PRIVATE);
                    // Writing false here makes the next onStart or onResume show the interval
                    // instead of restarting the countdown.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("timerRunning", false);
                    editor.apply();

                    // Cancels the system alarm, so no reminder fires after the switch is off, even
                    // though the displayed time is only reset.
                    alarmReceiver.CancelAlarm(getContext());
                    mainText.setText("التذكير بالصلاة علي النبي لايعمل");

                }
            }
        });
    }

    /**
     * Loads an interstitial for the ad unit in the intr_id1 string resource and shows it from
     * onAdLoaded on the current activity; failures are only logged.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), getResources().getString(R.string.intr_id1), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd1) {

                        interstitialAd1.show(getActivity());
                        Log.i("interAds", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("interAdsError", loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Requests one banner ad for the view found in onViewCreated; the listener only reveals the
     * view when an ad arrives.
     */
    private void showBannerAdview() {

        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }


    /**
     * Starts the reminder only if an interval above zero and a tone above zero are both set;
     * otherwise it shows a toast naming the missing setting and unchecks the switch.
     */
    private void startAlerm() {
        if (((MainActivity) getContext()).get_minutes_time() > 0 || ((MainActivity) getContext()).get_hours_time() > 0) {

            // A tone value of zero or less means no tone has been chosen yet.
            if (((MainActivity) getContext()).get_tone_sound() > 0) {
                long totalTime = 0;

                if (((MainActivity) getContext()).get_hours_time() > 0) {

                    totalTime += TimeUnit.HOURS.toMillis(((MainActivity) getContext()).get_hours_time());
                }
                if (((MainActivity) getContext()).get_minutes_time() > 0) {
                    totalTime += TimeUnit.MINUTES.toMillis(((MainActivity) getContext()).get_minutes_time());
                }

                int toneSound = ((MainActivity) getContext()).get_tone_sound();
                String switchText;

                // Any spelling of "null", such as "NULL", is passed on as lowercase "null"; any
                // other text passes through unchanged.
                if (!((MainActivity) getContext()).get_switch_text().equalsIgnoreCase("null")) {
                    switchText = ((MainActivity) getContext()).get_switch_text();
                } else {
                    switchText = "null";
                }
                String uriSound = ((MainActivity) getContext()).get_uri_sound();

                ////////////////////// Run timer //////////////////////

                SharedPreferences sharedPreferences = getContext().getSharedPreferences("app.ixdalia.islamic2_time_saved", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stored so that each countdown's onFinish can restart with the same interval
                // without asking MainActivity again.
                editor.putLong("totalTime", totalTime);
                editor.apply();
                startTimer(totalTime);

                ////////////////////// run switch btn //////////////////////
                ((MainActivity) getActivity()).set_onOff_btn(true);
                switchButton.setChecked(true);


                ////////////////////// run alarm //////////////////////
                alarmReceiver.SetAlarm(getActivity(), totalTime, toneSound, switchText, uriSound);
                mainText.setText("التذكير بالصلاة علي النبي يعمل");


            } else {
                Toast toast = Toast.makeText(getContext(), Html.fromHtml("<big><b> من فضلك اختر صوت المذكر اولا </b></big>"), Toast.LENGTH_SHORT);
                View view = toast.getView();
                // Text toasts have no view in apps that target Android 11 or later.
                if (view != null) {
                    view.setBackgroundResource(R.drawable.textinputborder);
                    toast.setView(view);
                }
                toast.show();
                // Unchecking from inside the listener does not call it again, so nothing is
                // scheduled and the status line keeps showing the reminder as off.
                switchButton.setChecked(false);
            }
        } else {
            // Reached when both hours and minutes are zero or less.
            Toast toast = Toast.makeText(getActivity(), Html.fromHtml("<big><b> من فضلك اختر فترة التذكير اولا </b></big>"), Toast.LENGTH_SHORT);
            View view = toast.getView();
            // Text toasts have no view in apps that target Android 11 or later.
            if (view != null) {
                view.setBackgroundResource(R.drawable.textinputborder);
                toast.setView(view);
            }
            toast.show();
            switchButton.setChecked(false);
        }
    }

    /**
     * Counts down in one-second ticks and does nothing when the time is zero or negative, leaving
     * mTimerRunning unchanged.
     */
    private void startTimer(long timerTotalTime) {
        if (timerTotalTime > 0) {

            mCountDownTimer = new CountDownTimer(timerTotalTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountDownText(millisUntilFinished);
                }

                @Override
                public void onFinish() {

                    // Each finish reads "totalTime" again and starts a new countdown, so the
                    // display repeats every interval; a stored 0 ends the chain.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("app.ixdalia.islamic2_time_saved", MODE_PRIVATE);
                    long totalTime = sharedPreferences.getLong("totalTime", 0);
                    startTimer(totalTime);
                }
            }.start();

            mTimerRunning = true;

        }
    }

    /**
     * Stops any countdown but only updates the display and clears mTimerRunning when a timer
     * existed and the time is above zero; otherwise the old digits stay.
     */
    private void resetTimer(long resetTimerTotalTime) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (resetTimerTotalTime > 0) {

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mTimerRunning = false;
                updateCountDownText(resetTimerTotalTime);
            }
        }
    }

    /**
     * Splits milliseconds into fields: 3,725,000 ms gives 3,725 s, so 1 hour, 2 minutes and 5
     * seconds; hours wrap at 24.
     */
    public void updateCountDownText(long textTime) {
        secondText.setText("");
        minutesText.setText("");
        hoursText.setText("");

        int hours = (int) ((textTime / (1000 * 60 * 60)) % 24);
        int minutes = (int) ((textTime / (1000 * 60)) % 60);
        int second = (int) (textTime / 1000) % 60;
        secondText.setText(String.valueOf(second));
        minutesText.setText(String.valueOf(minutes));
        hoursText.setText(String.valueOf(hours));
    }

    /////////////////// Stop Run Timer  //////////////////////
    @Override
    public void onStop() {

        super.onStop();
        // Saves whether a countdown was running, so that onStart and onResume can decide whether
        // to restart it.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("app.ixdalia.islamic2_time_saved", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("timerRunning", mTimerRunning);
        editor.apply();


    }

    /////////////////// Start Run timer again  //////////////////////
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("app.ixdalia.islamic2_time_saved", MODE_PRIVATE);
        // Recomputes the interval from MainActivity each time, so the display follows settings
        // changed while the fragment was hidden.
        boolean timerRuning = sharedPreferences.getBoolean("timerRunning", false);
        long totalTime = 0;
        if (((MainActivity) getContext()).get_hours_time() > 0) {
            totalTime += TimeUnit.HOURS.toMillis(((MainActivity) getContext()).get_hours_time());
        }
        if (((MainActivity) getContext()).get_minutes_time() > 0) {
            totalTime += TimeUnit.MINUTES.toMillis(((MainActivity) getContext()).get_minutes_time());

        }
        // Falls back to the computed interval when no "TimeSaved" value exists in these
        // preferences.
        long timeSaved = sharedPreferences.getLong("TimeSaved", totalTime);
        // Any existing countdown is cancelled first so that two timers never update the same text
        // views.
        if (timerRuning) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            startTimer(timeSaved);
        } else {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            updateCountDownText(totalTime);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same steps as onResume; since onResume follows onStart, it cancels the
        // countdown started here and starts a fresh one.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("app.ixdalia.islamic2_time_saved", MODE_PRIVATE);
        boolean timerRuning = sharedPreferences.getBoolean("timerRunning", false);
        long totalTime = 0;
        if (((MainActivity) getContext()).get_hours_time() > 0) {
            totalTime += TimeUnit.HOURS.toMillis(((MainActivity) getContext()).get_hours_time());
        }
        if (((MainActivity) getContext()).get_minutes_time() > 0) {
            totalTime += TimeUnit.MINUTES.toMillis(((MainActivity) getContext()).get_minutes_time());

        }
        long timeSaved = sharedPreferences.getLong("TimeSaved", totalTime);
        if (timerRuning) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            startTimer(timeSaved);
        } else {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            updateCountDownText(totalTime);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown restarts itself, so it is cancelled with the view; onStart starts it again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }
}
