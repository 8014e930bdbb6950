/*
 * Shows the session screen by inflating its layout when the activity is created.
 */
package activities.support;

import android.app.Activity;
import android.os.Bundle;

import com.zenlario.ZenlaRio.R;

/**
 * This class displays the session layout.
 */

public class SessionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set once here, and the activity does no other setup.
        setContentView(R.layout.layout_activity_sessionactivity);
    }

}
