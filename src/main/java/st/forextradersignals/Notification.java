/*
 * Shows three switches and keeps each in the notifications preference file, under the keys
 * hide_all, sound and vibration. Their defaults are off, on and on, and every toggle is saved at
 * once with apply().
 */
package st.forextradersignals;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Notification settings: the switches that FirebaseMessagingService reads, with its defaults.
 */
public class Notification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        SharedPreferences prefs = getSharedPreferences("notifications", MODE_PRIVATE);
        bindSwitch(prefs, R.id.switch_hide_all, "hide_all", false);
        bindSwitch(prefs, R.id.switch_sound, "sound", true);
        bindSwitch(prefs, R.id.switch_vibration, "vibration", true);
    }

    private void bindSwitch(final SharedPreferences prefs, int id, final String key, boolean defaultVal) {
        Switch toggle = findViewById(id);
        // The stored value is set before the listener is attached, so restoring the state never
        // writes it back.
        toggle.setChecked(prefs.getBoolean(key, defaultVal));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
