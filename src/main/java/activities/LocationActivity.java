/*
 * Sets up the location screen and its toolbar, then reads a serialized Place from the "place"
 * intent extra after the parent's login check.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenlario.ZenlaRio.R;

import components.Place;

import utilities.Util;

public class LocationActivity extends FrameActivity {

    private Place place;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_locationactivity);
        Util.setupToolbar(this,"Location",R.id.toolbar_locationactivity);

        Intent i = getIntent();
        // A missing extra leaves place null; a non-Place value makes the cast throw.
        place = (Place)i.getSerializableExtra("place");
    }
}
