package activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenlario.ZenlaRio.R;

import utilities.Util;

/**
 * The settings screen under a titled toolbar.
 */
public class SettingsActivity extends FrameActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_settingsactivity);

        Util.setupToolbar(this, "Settings", R.id.toolbar_settingsactivity);
    }
}
