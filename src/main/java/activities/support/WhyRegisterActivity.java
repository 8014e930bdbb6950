/*
 * Shows the screen that explains registration. It inflates its layout, then sets up the toolbar
 * with a fixed title through a shared helper.
 */
package activities.support;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenlario.ZenlaRio.R;

import utilities.Util;

/**
 * This class explains to the User why to register.
 */
public class WhyRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_whyregisteractivity);
        // The toolbar id names a view inside the layout set just above, so this call has to come
        // after setContentView.
        Util.setupToolbar(this, "Why to register", R.id.whyRegisterToolbar);
    }
}
