/*
 * Shows a fixed welcome page: onCreateView only inflates its layout into the container without
 * attaching it, and the class holds no state or behavior beyond that.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlario.ZenlaRio.R;

public class WelcomeScreen_fragment2 extends Fragment{
    public WelcomeScreen_fragment2(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_welcomescreen_fragment2, container, false);
    }
}
