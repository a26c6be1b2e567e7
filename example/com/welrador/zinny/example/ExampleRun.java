package com.welrador.zinny.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.kakao.standin.KakaoAccountStandIn;
import com.welrador.zinny.NZAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * The host of the example: Robolectric plays the device, the system and the Kakao app. Run it with
 * `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // the Kakao account signed in on this device
        KakaoAccountStandIn.signIn(1001L, "player one", "uuid-1001", 2001L);

        // setup() runs onCreate, which starts the engine thread; from here the test thread plays
        // the UI thread.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ShadowActivity shadowGame = shadowOf(game);
        Activity auth = null;

        // The engine thread blocks on work posted to the main looper, so each pass must idle the
        // looper or the engine never ends.
        while (!game.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowGame.getNextStartedActivity();
            // getNextStartedActivity takes the intent off the queue, so any start that is not an
            // NZAuthActivity is dropped here.
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(NZAuthActivity.class.getName())) {
                auth = Robolectric.buildActivity(NZAuthActivity.class, started).setup().get();
            }
            // auth keeps the last NZAuthActivity built; a start for result from it stands for the
            // Kakao screen and is answered with RESULT_OK and no data.
            ShadowActivity.IntentForResult kakao = auth == null ? null : shadowOf(auth).getNextStartedActivityForResult();
            if (kakao != null) {
                // the user signs in on the Kakao screen
                shadowOf(auth).receiveResult(kakao.intent, Activity.RESULT_OK, null);
            }
            // A short pause lets the engine thread run between looper passes.
            Thread.sleep(5);
        }

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent holds the intent whose title and message extras are
            // printed.
            Intent notification = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("notification scheduled: \"" + notification.getStringExtra("title") + ": "
                    + notification.getStringExtra("message") + "\" at " + new Date(alarm.getTriggerAtMs()));
        }
    }
}
