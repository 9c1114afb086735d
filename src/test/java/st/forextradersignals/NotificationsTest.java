/*
 * Robolectric tests that hand data messages to this package's own FirebaseMessagingService and
 * read back what the shadow NotificationManager recorded. receive() cancels earlier notifications
 * before each delivery, so its list holds only what that one message posted. Settings change
 * either by toggling a switch on a freshly built Notification activity, which is this package's
 * settings screen, or by writing the notifications preferences directly. Topic checks read the set
 * kept by the FirebaseMessaging singleton.
 */
package st.forextradersignals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages shown as notifications, as the settings screen switches them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment
            .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private List<android.app.Notification> receive(String symbol) {
        Map<String, String> data = new HashMap<>();
        data.put("message", symbol + " buy at 1.0850, stop 1.0800");
        data.put("title", symbol + " signal");
        data.put("symbol", symbol);
        notificationManager.cancelAll();
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        return shadowOf(notificationManager).getAllNotifications();
    }

    /**
     * Each call builds and sets up a new activity, so the channel test relies on every toggle
     * being kept between calls and flipping from the state the previous toggle left.
     */
    private static void toggle(int switchId) {
        Notification settings = Robolectric.buildActivity(Notification.class).setup().get();
        ((Switch) settings.findViewById(switchId)).toggle();
    }

    @Test
    public void appSubscribesToSignalsAtStartAndOnNewToken() {
        // The singleton's topic set outlives each call, so it is emptied before each step to show
        // that this step alone subscribed.
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        MainActivityTest.start();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tradeSignals"));

        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("new-token");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tradeSignals"));
    }

    @Test
    public void messageIsShownAndOpensTheApp() {
        List<android.app.Notification> posted = receive("EURUSD");
        assertEquals(1, posted.size());
        android.app.Notification notification = posted.get(0);
        assertEquals("EURUSD signal", shadowOf(notification).getContentTitle().toString());
        assertEquals("EURUSD buy at 1.0850, stop 1.0800", shadowOf(notification).getContentText().toString());
        assertEquals("1", notification.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void hideAllSwitchStopsNotifications() {
        toggle(R.id.switch_hide_all);
        assertEquals(0, receive("EURUSD").size());
    }

    @Test
    public void switchedOffSymbolIsNotShown() {
        // Preferences named notifications map a symbol to a boolean. Setting GBPUSD to false mutes
        // only that symbol, as the EURUSD message after it still posts one notification.
        RuntimeEnvironment.getApplication().getSharedPreferences("notifications", Context.MODE_PRIVATE)
                .edit().putBoolean("GBPUSD", false).apply();
        assertEquals(0, receive("GBPUSD").size());
        assertEquals(1, receive("EURUSD").size());
    }

    @Test
    public void channelFollowsSoundAndVibration() {
        // Channel ids follow sound and vibration: both on gives 1, sound off gives 2 at low
        // importance, both off gives 4, and sound back on with vibration still off gives 3.
        toggle(R.id.switch_sound);
        assertEquals("2", receive("EURUSD").get(0).getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("2").getImportance());

        toggle(R.id.switch_vibration);
        assertEquals("4", receive("USDJPY").get(0).getChannelId());

        toggle(R.id.switch_sound);
        assertEquals("3", receive("AUDUSD").get(0).getChannelId());
    }
}
