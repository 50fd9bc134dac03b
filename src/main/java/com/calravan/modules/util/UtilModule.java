/*
 * Native module registered with React Native as "Util". It lets JavaScript add a calendar event
 * through the system insert screen, read the shared MegaUser profile as a JSON string, switch the
 * current activity to a stable full-screen, low-profile sensor-portrait layout, and schedule a
 * wake-up alarm broadcast. Every bridged method reaches the host through getCurrentActivity(), so
 * each one needs a foreground activity when it is called.
 */
package com.calravan.modules.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.CalendarContract;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Calendar;

import org.json.JSONObject;

public class UtilModule extends ReactContextBaseJavaModule {

    public static String SCHEDULED_GAME = "scheduled_game";

    public UtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void addEvent(ReadableMap readableMap){
        String eventTitle = readableMap.getString("title");
        String eventDescription = readableMap.getString("description");
        // JavaScript numbers arrive as doubles, so begin and end are read as doubles and cast to
        // long milliseconds; for example, 1700000000000.5 becomes 1700000000000.
        long startTime = (long) readableMap.getDouble("begin");
        long endTime = (long) readableMap.getDouble("end");
        // Opens the calendar app's insert screen with these values prefilled rather than writing
        // the event directly, and marks the event's time as busy.
        Intent intent =
                new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                        .putExtra(CalendarContract.Events.TITLE, eventTitle)
                        .putExtra(CalendarContract.Events.DESCRIPTION, eventDescription)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void getUser(Callback callback) {
        // Created before the try so that the catch can still send whatever keys were put before a
        // failure, giving a possibly partial JSON string.
        JSONObject jsonObject = new JSONObject();
        try {
            MegaUser user = MegaUser.creator();
            jsonObject.put("meda_id", user.getMedaId());
            jsonObject.put("meda_name", user.getMedaName());
            jsonObject.put("phone_number", user.getPhoneNumber());
            jsonObject.put("meda_profile_pic", "http://www.avatars.example/avatar/JaneDoe.png");
            jsonObject.put("email", user.getPhoneNumber()+"@mail.example");
            jsonObject.put("password", user.getPhoneNumber());
            jsonObject.put("won", user.getWon());
            jsonObject.put("highscore", user.getHighScore());
            jsonObject.put("life", user.getLife());
            // The callback gets a JSON string rather than a map, so the JavaScript side must parse
            // it.
            callback.invoke(jsonObject.toString());

        } catch (Exception exception) {
            callback.invoke(jsonObject.toString());
        }

    }

    @ReactMethod
    public void showNotification(final String bundleName)
    {
        // System UI flags and the requested orientation must be changed on the UI thread, so the
        // work is posted there.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw behind the
                // status bar without relayout as the bars change, and LOW_PROFILE dims the
                // navigation icons.
                getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE );
                // Keeps the screen in portrait but lets the sensor pick between upright and
                // upside-down.
                getCurrentActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
            }
        });
    }

    /**
     * Schedules a wake-up broadcast with action "MY_INTENT" timerTime seconds after the call. For
     * example, a call at t ms with timerTime 5 fires at t + 5000.
     */
    @ReactMethod
    public void startTimer(String timerBundle, int timerTime){
        AlarmManager am = (AlarmManager)getCurrentActivity().getSystemService(getCurrentActivity().ALARM_SERVICE);
        Intent intent = new Intent("MY_INTENT");
        // Request code 0 and the same action give an equal PendingIntent on every call, so each
        // new alarm replaces one that is still pending from an earlier call.
        PendingIntent pi = PendingIntent.getBroadcast(getCurrentActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timerTime);
        // RTC_WAKEUP uses wall-clock time and wakes the device. On newer Android versions set() is
        // inexact, so the broadcast may arrive somewhat later than requested.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    @Override
    public String getName() {
        return "Util";
    }
}
