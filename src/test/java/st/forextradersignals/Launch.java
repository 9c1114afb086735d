package st.forextradersignals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Not a test: starts the app under Robolectric as Android does (the application, then
 * MainActivity) and prints what its screen holds. Run by exec:exec, see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webviewTag);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("WebView URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("WebView shown: " + (webView.getVisibility() == View.VISIBLE));
        System.out.println("Error layout shown: "
                + (activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE));
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
    }
}
