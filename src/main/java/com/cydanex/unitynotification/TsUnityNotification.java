/*
 * Schedules local notifications for a Unity app through AlarmManager and posts them when the alarm
 * broadcast comes back to this same receiver. Static fields hold the style settings (icons, sound,
 * vibration, activity name) that SetStyle and SetMainActivityClassName set. SetNotification copies
 * them into intent extras, so a change only affects notifications scheduled after it. When the
 * alarm fires, onReceive has getCompatBuilder turn the extras into a builder, which uses
 * CreateNotificationChannel and GetSoundUri as needed. It then posts the notification on its own,
 * with a group summary, or as an inbox summary, depending on the group id and API level. The
 * scheduling methods need UnityPlayer.currentActivity to be set.
 */
package com.cydanex.unitynotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class TsUnityNotification extends BroadcastReceiver {

	private static boolean m_EnableSound = true;
	private static boolean m_EnableVibrate = true;
	private static String m_SoundName = "";
	private static String m_IconSmall = "app_icon";
	private static String m_IconLarge = "app_icon";
	private static String m_UnityMainActivityName = "com.unity3d.player.UnityPlayerActivity";
	/**
	 * Created on the first schedule or cancel call and then reused for the life of the process.
	 */
	private static AlarmManager m_AlarmMgr = null;

	private static String m_defaultChannelName = "Notification";
	private static String m_description = "MyHome_Kor";
	/**
	 * Starts at 0 and is raised to IMPORTANCE_DEFAULT by the default-channel SetNotification on
	 * Android 8.0+; below that, channels are not used, so the value does not matter.
	 */
	private static int m_defaultChannelImportance = 0;
	private static int m_defaultChannelId = 10000;

	/**
	 * Turns a numeric id into a string key, e.g. channel 10000 becomes "_tschannel_id_10000" and
	 * group 3 becomes "_tsgroup_id_3"; onReceive rebuilds the group key the same way to find a
	 * group's members.
	 */
	private static final String STR_FORMAT_ChannelId = "_tschannel_id_%d";
	private static final String STR_FORMAT_GroupName = "_tsgroup_id_%d";

	public TsUnityNotification() {
		super();
	}

	private static AlarmManager getAlarmMgr() {
		if (m_AlarmMgr == null) {
			// Throws if no Unity activity is current on the first call, because the service is
			// looked up through it.
			m_AlarmMgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		}
		return m_AlarmMgr;
	}

	public static boolean IsSupportedNotificationChannel() {
		return Build.VERSION_CODES.O <= Build.VERSION.SDK_INT;
	}

	public static boolean IsSupportedStackNotification() {
		return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
	}

	public static boolean IsSupportedInboxStyle() {
		return Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT;
	}

	public static void SetStyle(String iconLarge, String iconSmall, String soundName, int vibrate, int sound) {
		m_IconLarge = iconLarge;
		m_IconSmall = iconSmall;
		m_SoundName = soundName;
		// Any nonzero value counts as enabled, so 2 or -1 behave like 1.
		m_EnableVibrate = vibrate == 0 ? false : true;
		m_EnableSound = sound == 0 ? false : true;
	}

	public static void SetMainActivityClassName(String activityClassname) {
		m_UnityMainActivityName = activityClassname;
	}

	/**
	 * Schedules a notification on the default channel.
	 */
	public static void SetNotification(int groupTag, int notifyID, long timeT, String title, String body, String tickerTxt) {

		if (IsSupportedNotificationChannel()) {
			if (m_defaultChannelImportance != NotificationManager.IMPORTANCE_DEFAULT) {
				m_defaultChannelImportance = NotificationManager.IMPORTANCE_DEFAULT;
			}
		}
		SetNotification(groupTag, notifyID, m_defaultChannelId, m_defaultChannelName, m_defaultChannelImportance, m_description, timeT, title, body, tickerTxt);
	}

	/**
	 * Schedules a notification broadcast on the given channel after timeT milliseconds.
	 */
	public static void SetNotification(int groupTag, int notifyID, int channelId, String channelName, int channelLevel, String channelDescription, long timeT, String title, String msg, String tickerTxt) {

		Activity currentActivity = UnityPlayer.currentActivity;

		// The explicit target is this receiver, so the alarm delivers the extras below straight to
		// onReceive; they are a snapshot of the static style at scheduling time.
		Intent intent = new Intent(currentActivity, TsUnityNotification.class);
		intent.putExtra("ticker", tickerTxt);
		intent.putExtra("title", title);
		intent.putExtra("message", msg);
		intent.putExtra("id", notifyID);
		intent.putExtra("group_id", groupTag);
		intent.putExtra("sound", m_EnableSound);
		intent.putExtra("vibrate", m_EnableVibrate);
		intent.putExtra("l_icon", m_IconLarge);
		intent.putExtra("s_icon", m_IconSmall);
		intent.putExtra("activity", m_UnityMainActivityName);
		intent.putExtra("soundName", m_SoundName);
		intent.putExtra("channel_id", String.format(STR_FORMAT_ChannelId, channelId));
		intent.putExtra("channel_name", channelName);
		intent.putExtra("channel_importance", channelLevel);
		intent.putExtra("description", channelDescription);
		PendingIntent pendingIntent = null;

		//Android 12버전 이상에서는 PendingIntent의 flag들을 명시적으로 설정하도록 변경.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// notifyID is the request code, and extras do not take part in PendingIntent matching,
			// so scheduling the same notifyID again updates the extras and the new alarm replaces
			// the earlier one.
			pendingIntent = PendingIntent.getBroadcast(currentActivity, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(currentActivity, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// timeT is a delay in milliseconds from now, e.g. 60000 fires about a minute later; set()
		// is not an exact alarm, so the system may deliver it somewhat late.
		getAlarmMgr().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeT, pendingIntent);

	}

	/**
	 * Reads the extras written by SetNotification and returns an unposted builder; onReceive may
	 * build from it twice, once for the single notification and once for the group summary.
	 */
	NotificationCompat.Builder getCompatBuilder(Context context, Intent inputIntent) {
		NotificationCompat.Builder builder;

		String ticker = inputIntent.getStringExtra("ticker");
		String title = inputIntent.getStringExtra("title");
		String iconSmall = inputIntent.getStringExtra("s_icon");
		String iconLarge = inputIntent.getStringExtra("l_icon");

		final String activityClassName = inputIntent.getStringExtra("activity");
		final String sound = inputIntent.getStringExtra("soundName");
		String message = inputIntent.getStringExtra("message"); // 수신된 공지사항
		int group = inputIntent.getIntExtra("group_id", 0);

		// On Android 8.0+ sound and vibration come from the channel, so they are only set on the
		// builder in the older branch below.
		if (IsSupportedNotificationChannel()) {
			NotificationChannel channel = CreateNotificationChannel(context, inputIntent);
			if (channel != null) {
				builder = new NotificationCompat.Builder(context, channel.getId());
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (null != notificationManager) {
					try {
						notificationManager.createNotificationChannel(channel);
					} catch (Exception e) {
						Log.e("failed create channel", "Failed create channel" + e.getLocalizedMessage());
					}
				}
			} else {
				//이상황 발생시 정상적 채널을 만들어 주기 위한 예외처리.
				String channelID = inputIntent.getStringExtra("channel_id");
				builder = new NotificationCompat.Builder(context, channelID);
				Log.e(getClass().getSimpleName(), "GetCompatBuilder Channel is null");
			}
		} else {
			builder = new NotificationCompat.Builder(context);
			builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			Boolean bPlaySound = inputIntent.getBooleanExtra("sound", false);
			Boolean bVibrate = inputIntent.getBooleanExtra("vibrate", false);
			if (bPlaySound) {
				Uri soundUri = GetSoundUri(context, inputIntent);
				builder.setSound(soundUri);
			}
			if (bVibrate) {
				builder.setVibrate(new long[]{1000, 1000});
			}
		}
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(message);
		// Every notification gets a group key, including group 0, but onReceive only builds
		// summaries for nonzero groups.
		builder.setGroup(String.format(STR_FORMAT_GroupName, group));
		if (activityClassName != null) {
			try {
				Class<?> mainActivityClass = null;
				// The class is only checked for existence; the tap action opens the package's
				// launch activity, not this class.
				mainActivityClass = Class.forName(activityClassName);
				if (mainActivityClass != null) {
					Intent onNotifiTouchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					PendingIntent contentIntent = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// Request code 0 is shared by all notifications, so they all resolve to
						// one PendingIntent opening the same launch intent.
						contentIntent = PendingIntent.getActivity(context, 0, onNotifiTouchIntent, PendingIntent.FLAG_IMMUTABLE);
					} else {
						contentIntent = PendingIntent.getActivity(context, 0, onNotifiTouchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					builder.setContentIntent(contentIntent);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Resources resource = context.getResources();
		if (iconSmall != null && iconSmall.length() > 0) {
			// getIdentifier returns 0 when no drawable has that name.
			int resId2 = resource.getIdentifier(iconSmall, "drawable", context.getPackageName());
			builder.setSmallIcon(resId2);
		}
		if (iconLarge != null && iconLarge.length() > 0) {
			int resId = resource.getIdentifier(iconLarge, "drawable", context.getPackageName());
			Bitmap bm = BitmapFactory.decodeResource(resource, resId);
			builder.setLargeIcon(bm);
		}
		if (ticker != null && ticker.length() > 0) {
			builder.setTicker(ticker);
		} else {
			// A ticker is always set, so every notification posted here has non-null tickerText
			// and can become a line in the group summary built in onReceive.
			builder.setTicker("  ");
		}

		return builder;
	}

	/**
	 * Cancels only the pending alarm for notifyID, matched by component and request code as in
	 * SetNotification; a notification that is already shown stays.
	 */
	public static void CancelNotification(int notifyID) {
		Activity currentActivity = UnityPlayer.currentActivity;
		Intent intent = new Intent(currentActivity, TsUnityNotification.class);

		PendingIntent pendingIntent = null;

		//Android 12버전 이상에서는 PendingIntent의 flag들을 명시적으로 설정하도록 변경.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(currentActivity, notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(currentActivity, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		getAlarmMgr().cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent inputIntent) {
		if (context == null || inputIntent == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = getCompatBuilder(context, inputIntent);
		final int notifyId = inputIntent.getIntExtra("id", 0);
		final int groupId = inputIntent.getIntExtra("group_id", 0);

		// Group 0 means no grouping, and the notification is posted under its own notifyId.
		if( groupId == 0 ){
			//grouping이 적용되지 않을 경우 기존 그대로
			Notification notification = builder.build();
			try {
				notificationManager.notify(notifyId, notification);
			}catch (IllegalArgumentException e) {
				Log.e(getClass().getSimpleName(),e.toString());
			}
		} else if (IsSupportedStackNotification()) {
			//grouping이 지원되는 OS 버전일 경우
			{
				Notification notification = builder.build();
				try {
					notificationManager.notify(notifyId, notification);
				}catch (IllegalArgumentException e) {
					Log.e(getClass().getSimpleName(),e.toString());
				}
			}

			// Example: group 5 with notifications 11 and 12 active gives two entries, so a summary
			// with two ticker lines is posted under id 5, reusing the latest notification's title
			// and text.
			NotificationCompat.InboxStyle mInboxStyle = new NotificationCompat.InboxStyle();
			ArrayList<StatusBarNotification> outer = new ArrayList<>();
			int nSize = 0;
			StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
			if (notifications != null) {
				nSize = notifications.length;
			}
			for (int i = 0; i < nSize; ++i) {
				StatusBarNotification barNotification = notifications[i];
				// The summary is posted under groupId as its id, so it is excluded from the lines.
				// Only this group's notifications are counted and listed.
				if (barNotification.getId() != groupId && String.format(STR_FORMAT_GroupName, groupId).equals(barNotification.getNotification().getGroup())) {
					outer.add(barNotification);
				}
			}
			// A summary is posted only when at least two other notifications of the group are active.
			if (1 < outer.size()) {
				int len = 0;
				for (StatusBarNotification element : outer) {
					if (element.getNotification().tickerText != null) {
						mInboxStyle.addLine(element.getNotification().tickerText.toString());
						len++;
					}
				}
				if (len > 0) {
					builder.setGroupSummary(true);
					builder.setStyle(mInboxStyle);
					Notification notification = builder.build();
					try {
						notificationManager.notify(groupId, notification);
					}catch (IllegalArgumentException e) {
						Log.e(getClass().getSimpleName(),e.toString());
					}
				}
			}
		} else if (IsSupportedInboxStyle()) {
			// Android 4.1 to 5.x: no separate notification is posted; one inbox notification per
			// group, using groupId as its id, shows each newline-separated line of the message
			// (e.g. "a\nb" gives two lines) and replaces the group's previous one.
			NotificationCompat.InboxStyle mInboxStyle = new NotificationCompat.InboxStyle();
			String message = inputIntent.getStringExtra("message"); // 수신된 공지사항
			String[] vals = message.split("\n");
			int len = vals == null ? 0 : vals.length;
			for (int vv = 0; vv < len; ++vv) {
				mInboxStyle.addLine(vals[vv]);
			}
			builder.setGroupSummary(true);
			builder.setStyle(mInboxStyle);
			Notification notification = builder.build();
			try {
				notificationManager.notify(groupId, notification);
			}catch (IllegalArgumentException e) {
				Log.e(getClass().getSimpleName(),e.toString());
			}
		} else {
			// Below Android 4.1, each new notification in a group replaces the previous one
			// because they share groupId as id.
			Notification notification = builder.build();
			try {
				notificationManager.notify(groupId, notification);
			}catch (IllegalArgumentException e) {
				Log.e(getClass().getSimpleName(),e.toString());
			}
		}
	}

	/**
	 * Android 8.0 이상을 사용할 시 채널이 필요.
	 */
	NotificationChannel CreateNotificationChannel(Context context, Intent intent) {
		if (null == intent || null == context) {
			return null;
		}
		if (false == IsSupportedNotificationChannel()) {
			return null;
		}
		String channelID = intent.getStringExtra("channel_id");
		NotificationChannel channel = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelID);

		if (channel != null) {
			// An existing channel is returned unchanged, so later name, importance, sound or
			// vibration extras for the same id have no effect.
			return channel;
		}
		String name = intent.getStringExtra("channel_name");
		int importance = intent.getIntExtra("channel_importance", 0);
		channel = new NotificationChannel(channelID, name, importance);

		String description = intent.getStringExtra("description");
		channel.setDescription(description);

		Boolean bVibrate = intent.getBooleanExtra("vibrate", false);
		Boolean bPlaySound = intent.getBooleanExtra("sound", false);
		if (bPlaySound) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			Uri soundUri = GetSoundUri(context, intent);
			channel.setSound(soundUri, audioAttributes);
		}
		channel.enableVibration(bVibrate);
		if (bVibrate) {
			// The pattern waits 1 second, then vibrates for 1 second.
			channel.setVibrationPattern(new long[]{1000, 1000});
		}

		return channel;
	}

	Uri GetSoundUri(Context context, Intent intent) {
		if (null == intent) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		String soundFileName = intent.getStringExtra("soundName");
		if (null == soundFileName || soundFileName.length() < 1 || null == context) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		final String path = "android.resource://" + context.getPackageName() + "/raw/" + soundFileName;
		return Uri.parse(path);
	}
}
