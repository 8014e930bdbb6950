/*
 * Shows the current user's profile layout under a toolbar titled "Your profile" and offers no
 * toolbar menu items; no data is bound to the layout here.
 */
package activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;

import com.zenlario.ZenlaRio.R;

import utilities.Util;

public class ViewMyProfile extends FrameActivity {

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.layout_activity_viewmyprofileactivity );

        Util.setupToolbar( this, "Your profile", R.id.toolbar_viewmyprofile );
    }

    /**
     * Ensure no menu buttons are visible on toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return true;
    }
}
