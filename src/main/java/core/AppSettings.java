/*
 * Shows one radio button per protocol and saves the checked one under KEY_PROTOCOL in the default
 * shared preferences, where getProtocol reads it back with "auto" as the fallback. The choices are
 * "auto" first, then the protocols of the last loaded server list, then the saved value when the
 * list lacks it.
 */
package core;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.alrevia.alrevia.R;

import java.util.List;

/**
 * The settings screen: the protocol, "auto" or one that the server list offers.
 */
public class AppSettings extends AppCompatActivity {
    public static final String KEY_PROTOCOL = "protocol";

    public static String getProtocol(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PROTOCOL, "auto");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        RadioGroup group = findViewById(R.id.protocolGroup);
        String current = getProtocol(this);
        List<String> protocols = ServerRepository.getProtocols();
        // getProtocols builds a new list on each call, so inserting "auto" here leaves the
        // repository's state untouched.
        protocols.add(0, "auto");
        // Keeps a saved protocol selectable even when the current list offers no ports for it, or
        // no list is loaded yet, so the stored choice still appears checked.
        if (!protocols.contains(current)) {
            protocols.add(current);
        }
        for (String protocol : protocols) {
            RadioButton button = new RadioButton(this);
            button.setText(protocol);
            group.addView(button);
            // Checked before the listener is attached, so setting up the initial state writes
            // nothing to the preferences.
            button.setChecked(protocol.equals(current));
            button.setOnCheckedChangeListener((view, checked) -> {
                if (checked) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_PROTOCOL, protocol).apply();
                }
            });
        }
    }
}
