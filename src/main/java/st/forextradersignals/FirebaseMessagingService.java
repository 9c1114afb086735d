/*
 * Turns incoming push data messages into system notifications, filtered and styled by switches
 * saved in the "notifications" preferences. Each message's "symbol" value is looked up as its own
 * on/off key (default on), and a global "hide_all" key (default off) can suppress every message.
 * The sound and vibration switches pick one of four channels, and on Android O and later that
 * channel is created with matching importance, sound and vibration before the notification is
 * posted. Tapping a notification opens MainActivity, and a refreshed token subscribes again to the
 * "tradeSignals" topic.
 */
package st.forextradersignals;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        showNotification(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Subscribing again whenever a new token is issued ties the topic subscription to the
        // current token.
        FirebaseMessaging.getInstance().subscribeToTopic("tradeSignals");
    }

    /**
     * Reads one boolean from the private "notifications" store and returns defaultVal when the key
     * was never written.
     */
    private boolean isNotificationEnabled(String key, boolean defaultVal) {
        SharedPreferences getPrefs = getSharedPreferences("notifications", MODE_PRIVATE);
        return getPrefs.getBoolean(key, defaultVal);
    }

    private void showNotification(RemoteMessage remoteMessage) {

        String messageBody = remoteMessage.getData().get("message");
        String title = remoteMessage.getData().get("title");
        String symbol = remoteMessage.getData().get("symbol");
        boolean state = isNotificationEnabled(symbol, true);
        boolean hide_all = isNotificationEnabled("hide_all", false);
        boolean sound = isNotificationEnabled("sound", true);
        boolean vibration = isNotificationEnabled("vibration", true);
        System.out.println("kelv symbol " + symbol);
        System.out.println("kelv title " + title);
        System.out.println("kelv state " + state);
        System.out.println("kelv hide_all " + hide_all);

        // A message shows only when its symbol is enabled and hide_all is off; for example, a
        // symbol saved as false drops that message with no trace.
        if (state && !hide_all) {
            String channelId = "1";
            CharSequence channelName = "";

            // Each sound/vibration pair maps to a fixed channel id: both on gives "1", vibration
            // only "2", sound only "3", neither "4". Android keeps a channel's sound and vibration
            // once the channel is created, so separate ids let a changed setting take effect.
            if (sound && vibration) {
                channelId = "1";
                channelName = "Notification channel 1";
            }else if(!sound && vibration) {
                channelId = "2";
                channelName = "Notification channel 2";
            }else if(sound && !vibration) {
                channelId = "3";
                channelName = "Notification channel 3";
            }else if(!sound && !vibration) {
                channelId = "4";
                channelName = "Notification channel 4";
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Without sound the channel gets IMPORTANCE_LOW, which posts without a sound; with
                // sound it gets IMPORTANCE_DEFAULT.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                if (sound) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                }else {
                    importance = NotificationManager.IMPORTANCE_LOW;
                }

                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                // Configure the notification channel.
                mChannel.setDescription("Buy/sell signals notifications");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                if (vibration) {
                    // The pattern alternates off and on times in milliseconds: start at once,
                    // vibrate 1 s, pause 0.5 s, vibrate 1 s.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                } else {
                    mChannel.enableVibration(false);
                }

                if (sound) mChannel.setSound(defaultSoundUri,
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build()
                        );
                else mChannel.setSound(null, null);

                // Creating a channel whose id already exists does not replace its sound or
                // importance, so only the first message per id sets them.
                notificationManager.createNotificationChannel(mChannel);
            }

            // icon
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent, updated with the latest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setContentTitle(title)
                            .setContentText(messageBody);


            NotificationCompat.BigTextStyle bStyle = new NotificationCompat.BigTextStyle();
            bStyle.bigText(messageBody);

            notificationBuilder.setStyle(bStyle).setLargeIcon(icon).setColor(Color.BLACK);

            notificationBuilder.setContentIntent(pendingIntent);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }

            // Before O these builder settings decide sound and vibration; from O on, the channel's
            // settings apply instead.
            if (sound) {
                notificationBuilder.setSound(defaultSoundUri);
            }

            if (vibration) {
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            notificationBuilder.setLights(Color.GREEN, 1000, 300);

            Date now = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
            Random random = new Random();
            // The id is the day and time as an eight-digit number plus 0 to 98, so separate
            // messages usually get separate notifications instead of replacing each other. For
            // example, day 15 at 13:04:05 gives 15130405 plus the random offset, and the largest
            // value, 31235959 + 98, fits easily in an int.
            int id = Integer.parseInt(dateFormat.format(now)) + random.nextInt(99);

            notificationManager.notify(id, notificationBuilder.build());
        }
    }
}
