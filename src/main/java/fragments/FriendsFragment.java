package fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;

import database.RemoteDBCheckFriendshipRelationshipAsyncTask;
import database.RemoteDBGetFriendTypes;

import interfaces.CursorDelegator;

/**
 * Lists the logged-in user's friends by name.
 */
public class FriendsFragment extends Fragment implements CursorDelegator {

    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_friendsfragment, container, false);
        listView = (ListView) v.findViewById(R.id.listView_friends);

        new RemoteDBGetFriendTypes(this, LoggedInUser.getInstance().getUserid(),
                RemoteDBCheckFriendshipRelationshipAsyncTask.ARE_FRIENDS).execute();
        return v;
    }

    @Override
    public void processFinish(Cursor output) {
        // Nothing is shown once the user has left this screen.
        if (!isAdded()) {
            return;
        }
        if (output == null) {
            listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1));
            return;
        }
        listView.setAdapter(new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, output,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0));
    }
}
