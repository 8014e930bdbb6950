/*
 * Inflates the maps layout as this fragment's whole view, attached to the container only through
 * the returned view, with no further setup, listeners or state.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlario.ZenlaRio.R;

public class MapsFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_mapsfragment, container, false);

    }
}
