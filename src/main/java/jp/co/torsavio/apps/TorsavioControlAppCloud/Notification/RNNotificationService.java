/*
 * Receives Firebase Cloud Messaging pushes and posts each one as a status-bar notification that
 * opens the watching screen when tapped. When a new registration token arrives, it saves the token
 * to shared preferences and subscribes to a topic. For each message, the channel is created first
 * on Android O and later, because a notification can only be posted to an existing channel. The
 * main/sub flag is then saved to shared preferences before the notification is built and posted.
 */
package jp.co.torsavio.apps.TorsavioControlAppCloud.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.torsavio.apps.TorsavioControlAppCloud.R;
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity;
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog;
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference;

/**
 * Firebase Cloud Messaging の通知を受信して表示するサービス
 */
public class RNNotificationService extends FirebaseMessagingService {

    private static final String TAG = "RNNotificationService";
    /**
     * Topic that is subscribed again every time a new token arrives.
     */
    private final static String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";
    /**
     * Compared by exact string equality against the "title" value of the data payload.
     */
    private final static String TAG_WATCHING_SUB = "給湯器使用状況通知";

    /**
     * Firebase calls this when a token is issued or rotated, and each call overwrites the stored
     * token, so shared preferences keep only the latest one.
     */
    @Override
    public void onNewToken(String token) {
        // トークンを保存
        RNSharedPreference.INSTANCE.setFirebaseToken(this, token);
        FirebaseMessaging.getInstance().subscribeToTopic(FRIENDLY_ENGAGE_TOPIC);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The data map yields null when it has no "title" key, and calling equals on the constant
        // with null still selects the main branch.
        String title = remoteMessage.getData().get("title");

        // Oreo or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so running
            // this step on every message leaves one channel.
            String channel_id = getString(R.string.default_notification_channel_id);
            CharSequence channel_name = getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        String mainSubFlag;

        // Only an exact match on the data title marks a sub-unit notice; every other title, or
        // none, is treated as main.
        if (TAG_WATCHING_SUB.equals(title)) {
            mainSubFlag = "noticeSub";
        } else {
            mainSubFlag = "noticeMain";
        };

        // 遷移したい画面のインテント
        Intent intent = new Intent(this, RNWatchingTopActivity.class);

        // FLAG_ACTIVITY_SINGLE_TOP:新しくActivityのインスタンスを作らずに、現在のActivityを使用
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 通知タップ時に起動するインテント
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // 使用状況通知（本体/子機）判定処理に使う値をSPへ保持
        RNSharedPreference.INSTANCE.setWatchingMainSubStatus(getApplicationContext(), mainSubFlag);

        // Notification channel id
        String channel_id = getString(R.string.default_notification_channel_id);

        // Uses the same channel id as the channel created above, and builds are below Android O
        // ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channel_id);

        // ステータスバーに通知されるアイコンの設定
        builder.setSmallIcon(R.drawable.icon);

        // 通知の仕方を設定
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // title, body のメッセージを設定
        builder.setContentTitle(remoteMessage.getData().get("title"));
        // The title comes from the data payload but the body comes from the notification payload,
        // which a data-only message lacks.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String body = notification != null ? notification.getBody() : null;
        builder.setContentText(body);

        // dismiss the notification when it is tapped
        builder.setAutoCancel(true);

        // 通知する
        builder.setContentIntent(pendingIntent);
        // Because the id is fixed, each new message replaces the notification still showing
        // instead of adding another one.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        // Notification Id setting at here always 0
        notificationManagerCompat.notify(0, builder.build());

        // データをログへ出力
        RNLog.INSTANCE.d(TAG, "Notification title : " + remoteMessage.getData().get("title"));
        // This is the same flag value that was written to shared preferences before the
        // notification was posted.
        RNLog.INSTANCE.d(TAG, "Notification notice status : " + mainSubFlag);
        RNLog.INSTANCE.d(TAG, "Notification Id : " + remoteMessage.getMessageId());
        RNLog.INSTANCE.d(TAG, "Notification message : " + body);
        RNLog.INSTANCE.d(TAG, "Notification Data : " + remoteMessage.getData());
    }
}
