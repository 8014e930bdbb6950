package fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zenlario.ZenlaRio.R;

import database.RemoteDBStoreLocationAsyncTask;

/**
 * Asks for a new place's title and description, then stores the place at the given location and
 * hands it to the target fragment, which puts its marker on the map.
 */
public class CreateMarkerFragment extends DialogFragment {

    private Location location;

    public void setLocation(Location location) {
        this.location = location;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialogfragment_createmarker, null);
        final EditText titleEditText = (EditText) view.findViewById(R.id.editText_createMarker_title);
        final EditText descriptionEditText = (EditText) view.findViewById(R.id.editText_createMarker_description);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Create a place")
                .setView(view)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty fields get the same defaults as an edited place.
                        String title = titleEditText.getText().toString().trim();
                        String snippet = descriptionEditText.getText().toString().trim();
                        title = !title.isEmpty() ? title : "Marker";
                        snippet = !snippet.isEmpty() ? snippet : "No description";

                        Bundle extras = new Bundle(location.getExtras());
                        extras.putString("TITLE", title);
                        extras.putString("SNIPPET", snippet);
                        location.setExtras(extras);
                        new RemoteDBStoreLocationAsyncTask(CreateMarkerFragment.this, getTargetFragment(), title, snippet).execute(location);
                        dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
