package com.solvolia.twooranges.expert.util.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.bean.PushMessage;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's end of the push channel. It stands in for the outside push SDK, which is not rebuilt
 * here: whatever delivers a push starts this service, and the data arrives as an extra of the
 * Intent that starts it.
 * <ul>
 * <li>{@link #EXTRA_CLIENT_ID}: the client id the channel gave this device; it is kept in the
 * application and sent at login.</li>
 * <li>{@link #EXTRA_PAYLOAD}: one message as JSON, as {@link PushMessage} reads it, its "id" being
 * the question's id; it is shown as a notification that opens the question, while question alerts
 * are on.</li>
 * </ul>
 * StartActivity starts it with a plain intent, which only starts the service.
 */
public class PushService extends Service {
	public static final String EXTRA_CLIENT_ID = "CLIENTID";
	public static final String EXTRA_PAYLOAD = "PAYLOAD";

	private static final String CHANNEL_SOUND = "question_sound";
	private static final String CHANNEL_SILENT = "question_silent";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TwoOrangesExpertApplication app = (TwoOrangesExpertApplication) getApplication();
		String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
		// Null when the start carries no id, as with StartActivity's plain start, so the kept id
		// is not cleared.
		if (clientId != null) {
			app.setGeTuiCid(clientId);
		}
		String payload = intent.getStringExtra(EXTRA_PAYLOAD);
		// With alerts off the message is dropped, not kept for later.
		if (payload != null && app.getIsQuestionAlert()) {
			try {
				showNotification(new PushMessage(new JSONObject(payload)), app.getMember());
			} catch (JSONException e) {
				// A payload that does not parse is logged and dropped.
				e.printStackTrace();
			}
		}
		// If the process is killed the service is not restarted; each message needs a new start.
		return START_NOT_STICKY;
	}

	/**
	 * One notification per question, so a newer message on the same question replaces the older.
	 * It sounds only when the member's is_notice is "1".
	 */
	private void showNotification(PushMessage message, Member member) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Any is_notice other than the string "1", null included, gives a silent notification.
		boolean isSound = member != null && "1".equals(member.is_notice);

		// The text is chosen as the message list shows it: picture label, content, or voice label.
		String text = message.content;
		// A picture label replaces any content. The voice label is used only when there is neither
		// picture nor content.
		if (!MethodUtil.isStringEmpty(message.img_url)) {
			text = getString(R.string.answers_list_picture);
		}
		if (MethodUtil.isStringEmpty(text)) {
			text = getString(R.string.answers_list_voice);
		}
		String title = MethodUtil.isStringEmpty(message.nickname) ? getString(R.string.push_notify_title) : message.nickname;

		Intent intent = new Intent(this, QuestionDetailActivity.class);
		// The activity is started from outside any task, which needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("QUESTION_ID", message.id);
		intent.putExtra("ISFROMNOTIFACATION", true);
		// Used as both the notification id and the PendingIntent request code. This way different
		// questions keep their own intents and extras, and the same question replaces its own
		// notification.
		int notifyId = message.id.hashCode();
		// FLAG_UPDATE_CURRENT puts the newest extras into a reused PendingIntent.
		int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 31 a PendingIntent must state whether it is mutable. FLAG_IMMUTABLE exists
			// from API 23.
			pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		}

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 the channel decides the sound, so there is one channel for each case.
			String channelId = isSound ? CHANNEL_SOUND : CHANNEL_SILENT;
			// Creating a channel that exists changes only its name. Importance and sound are fixed
			// when the channel is first made.
			manager.createNotificationChannel(new NotificationChannel(channelId,
					getString(isSound ? R.string.push_channel_sound : R.string.push_channel_silent),
					isSound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, channelId);
		} else {
			builder = new Notification.Builder(this);
			if (isSound) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, notifyId, intent, pendingFlags));
		manager.notify(notifyId, builder.build());
	}
}
