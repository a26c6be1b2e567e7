/*
 * Checks the Unity notification plug-in under Robolectric: scheduling puts an alarm on the shadow
 * AlarmManager, and the intent saved in that alarm carries the notification's extras. Tests never
 * wait for an alarm to fire. `deliver` passes the latest alarm's intent straight to `onReceive`
 * and then reads what was posted on the shadow NotificationManager. `setUp` clears the plug-in's
 * static alarm-manager cache and sets the icon style and the main activity name, and every
 * schedule and delivery depends on that setup.
 */
package com.cydanex.unitynotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TsUnityNotificationTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    /**
     * Each test gets a fresh activity. The plug-in's static cache is cleared so the shadow
     * inspected here is the same AlarmManager the plug-in schedules on.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // the plug-in caches the alarm manager of the first activity it sees
        ReflectionHelpers.setStaticField(TsUnityNotification.class, "m_AlarmMgr", null);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Names the drawable that later notifications use, and `deliveryPostsTheNotification`
        // checks that its small icon resolves to `app_icon`.
        TsUnityNotification.SetStyle("app_icon", "app_icon", "", 1, 1);
        TsUnityNotification.SetMainActivityClassName(Activity.class.getName());
    }

    /**
     * Reads the intent stored in the PendingIntent of the alarm at `index`, in the shadow's
     * scheduling order. That intent holds the channel, id and text extras the tests assert on.
     */
    private Intent scheduled(int index) {
        return shadowOf(alarms.getScheduledAlarms().get(index).operation).getSavedIntent();
    }

    /**
     * Plays the alarm firing: it schedules, takes the alarm just added (the last in the list) and
     * hands its intent to a new receiver. The 1000 ms delay therefore has no effect on when
     * delivery happens.
     */
    private void deliver(int group, int id, String ticker) {
        TsUnityNotification.SetNotification(group, id, 1000, "Title " + id, "Body " + id, ticker);
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
        new TsUnityNotification().onReceive(activity, scheduled(list.size() - 1));
    }

    @Test
    public void schedulesOnTheChannelAndCancels() {
        long before = System.currentTimeMillis();
        TsUnityNotification.SetNotification(3, 7, 60000, "Title", "Body", "Ticker");
        // The longer overload takes its own channel settings. Its third argument, 2000, shows up
        // in the expected channel id `_tschannel_id_2000`, and 120000 is its delay.
        TsUnityNotification.SetNotification(0, 8, 2000, "Events", NotificationManager.IMPORTANCE_HIGH, "desc", 120000, "T", "B", "K");

        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
        // The trigger time is at least the delay after the clock reading taken before scheduling,
        // so a 60000 ms delay fires no earlier than `before` + 60000.
        assertTrue(first.getTriggerAtMs() >= before + 60000);
        Intent intent = scheduled(0);
        // The short overload uses the default channel id with default importance, whatever group
        // is passed.
        assertEquals("_tschannel_id_10000", intent.getStringExtra("channel_id"));
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, intent.getIntExtra("channel_importance", -1));
        assertEquals("_tschannel_id_2000", scheduled(1).getStringExtra("channel_id"));

        // Cancelling an id that has no alarm leaves both alarms in place. Cancelling 7 removes
        // only the alarm whose intent has `id` 7, so the one for 8 is what remains.
        TsUnityNotification.CancelNotification(99);
        assertEquals(2, alarms.getScheduledAlarms().size());
        TsUnityNotification.CancelNotification(7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(8, scheduled(0).getIntExtra("id", 0));
    }

    @Test
    public void deliveryPostsTheNotification() {
        deliver(0, 7, "Ticker");

        Notification n = shadowOf(notifications).getNotification(7);
        assertNotNull(n);
        assertEquals("Title 7", shadowOf(n).getContentTitle().toString());
        assertEquals("Body 7", shadowOf(n).getContentText().toString());
        assertEquals("Ticker", n.tickerText.toString());
        assertEquals("_tschannel_id_10000", n.getChannelId());
        assertEquals("_tsgroup_id_0", n.getGroup());
        int icon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        assertEquals(icon, n.getSmallIcon().getResId());
        assertNotNull(notifications.getNotificationChannel("_tschannel_id_10000"));
    }

    /**
     * The summary is posted under the group number as its notification id. It appears only once
     * two notifications of that group have been delivered, and the notification from group 6 is
     * delivered first so it cannot count toward group 5.
     */
    @Test
    public void groupSummaryNeedsTwoOthersOfItsGroup() {
        deliver(6, 9, "other group");
        deliver(5, 1, "first");
        // After one notification in group 5, no summary exists yet.
        assertNull(shadowOf(notifications).getNotification(5));

        deliver(5, 2, "");
        Notification summary = shadowOf(notifications).getNotification(5);
        assertNotNull(summary);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("_tsgroup_id_5", summary.getGroup());
        // The summary's inbox lines are the tickers of the group's notifications in delivery
        // order. The second ticker was empty and shows up as the blank line the expected string
        // contains.
        assertEquals("[first,   ]", Arrays.toString(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }
}
