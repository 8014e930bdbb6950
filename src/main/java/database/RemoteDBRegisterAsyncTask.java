/*
 * Submits a registration form to the server in the background and shows the outcome in a dialog.
 * doInBackground URL-encodes seven values into a form body and posts it through
 * NetworkCommunicator, which returns the reply as a JSONObject; on an I/O error the task keeps
 * null. onPostExecute reads two boolean flags from the reply and shows RegistrationCompleteDialog
 * with a message and an action name. The dialog's Ok button either just dismisses or also opens
 * LoginActivity.
 */
package database;

import activities.LoginActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.NetworkCommunicator;

public class RemoteDBRegisterAsyncTask extends AsyncTask<String, Void, JSONObject> {

    private final String DEBUG_TAG = this.getClass().getSimpleName();
    /**
     * Must be the activity whose fragment manager shows the result dialog.
     */
    private Activity context;
    private String object;

    public RemoteDBRegisterAsyncTask(Activity context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // params must hold, in order, first name, last name, email, password, gender, birth date
        // and register date; fewer than seven throws ArrayIndexOutOfBoundsException.
        String postParameters = "firstName=" + Uri.encode(params[0]) +  "&lastName=" + Uri.encode(params[1]) + "&email=" + Uri.encode(params[2]) + "&password="
                + Uri.encode(params[3]) + "&gender=" + Uri.encode(params[4]) + "&birthDate=" + Uri.encode(params[5]) + "&registerDate=" + Uri.encode(params[6]);
        JSONObject response = null;
        try {
            response = NetworkCommunicator.sendHttpRequest("registerController.php", postParameters, "POST", true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        Log.d(DEBUG_TAG, String.valueOf(response));

        boolean isEmailAlreadyUsed = false;
        boolean isRegistrationComplete = false;

        if(response != null) {
            try {
                // The flags arrive as strings; Boolean.parseBoolean gives true only for "true" in
                // any letter case, so any other value counts as false.
                isEmailAlreadyUsed = Boolean.parseBoolean(response.getString("isEmailUsed"));
                isRegistrationComplete = Boolean.parseBoolean(response.getString("isRegistrationComplete"));
                Log.d(DEBUG_TAG, response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RegistrationCompleteDialog dialog = new RegistrationCompleteDialog();
        // Every outcome that is not a confirmed registration, including a null reply or one
        // missing the flags, takes this branch and shows the email-in-use message.
        if(isEmailAlreadyUsed || !isRegistrationComplete){
            dialog.setMessage("This email address is already registered.\n\nPlease use another email address");
            dialog.setAction("show_info_dialog");
            dialog.show(context.getFragmentManager(), "REGISTRATION_COMPLETE");
        } else {
            dialog.setMessage("Thank you for registering!\nPlease check your email to activate your account");
            dialog.setAction("redirect_to_login");
            dialog.show(context.getFragmentManager(), "REGISTRATION_COMPLETE");
        }
    }

    /**
     * Static so the framework can recreate it with the no-argument constructor; message and action
     * are set before show and saved across recreation.
     */
    public static class RegistrationCompleteDialog extends DialogFragment{

        private String message = "", action = "";

        public void setMessage(final String message) {
            this.message = message;
        }

        public void setAction(final String action) {
            this.action = action;
        }

        /**
         * After recreation such as a rotation the setters are not called again, so both values are
         * stored here and restored in onCreateDialog.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("message", message);
            outState.putString("action", action);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (savedInstanceState != null) {
                message = savedInstanceState.getString("message");
                action = savedInstanceState.getString("action");
            }

            builder.setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the action string decides the outcome: show_info_dialog just
                            // closes the dialog, while redirect_to_login first starts
                            // LoginActivity.
                            switch(action) {
                                case "show_info_dialog":
                                    dismiss();
                                    break;
                                case "redirect_to_login":
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    dismiss();
                                    break;
                            }
                        }
                    });

            return builder.create();
        }
    }
}
