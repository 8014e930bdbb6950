/*
 * Asks the user for an email address in a dialog and sends it to the server for the user id passed
 * in the arguments. onCreate reads the id and the message text from the arguments. onCreateDialog
 * builds the view and the two buttons. onStart runs once the dialog's buttons exist and wires
 * Register: the button stays disabled while the field is empty. A click checks the format, posts
 * the trimmed address, records in preferences that an email was given, thanks the user and closes
 * the dialog. An invalid address keeps the dialog open and shows a hint.
 */
package fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlario.ZenlaRio.R;

import database.HttpRequestSender;

import utilities.Constants;
import utilities.HttpRequestObject;
import utilities.SharedPreferencesContract;
import utilities.Util;

public class RequestEmailScreenDialog extends DialogFragment {

    private String dialogMessage = "";
    private int user_id;

    private EditText editTextEmail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments() must hold the user id and "message" keys; a missing id reads as 0 and a
        // missing message as null.
        user_id = bundle.getInt(Constants.DB_USERS_USER_ID);
        dialogMessage = bundle.getString("message");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstancestate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view =  inflater.inflate(R.layout.layout_dialogfragment_requestemail, null);
        builder.setView(view);

        editTextEmail = view.findViewById(R.id.editText_requestEmailFragment_email);

        builder.setMessage(dialogMessage)
                .setPositiveButton("Register", new DialogInterface.OnClickListener() {
                    // Left empty: onStart replaces this button's click handler, so AlertDialog's
                    // default of dismissing on any button click does not apply, and an invalid
                    // address leaves the dialog open.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RequestEmailScreenDialog.this.dismiss();
                    }
                });


        return builder.create();
    }

    @Override
    public void onStart(){
        super.onStart();
        // getButton only returns the buttons once the dialog has been shown, which super.onStart
        // does, so this wiring sits here rather than in onCreateDialog.
        final AlertDialog d = (AlertDialog) getDialog();
        final Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(!editTextEmail.getText().toString().isEmpty()); // Disabled while empty
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling happens here and disabling happens in afterTextChanged, so after each
                // edit the button state matches whether the field is empty.
                if (!editTextEmail.getText().toString().isEmpty())
                    positiveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextEmail.getText().toString().isEmpty())
                    positiveButton.setEnabled(false);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.verifyEmailFormat(editTextEmail.getText().toString().trim())) {
                    HttpRequestObject postRequest = new HttpRequestObject("updateUserController.php");
                    // The same trimmed text that passed the check is sent, and Uri.encode
                    // percent-escapes characters such as '@' and '+' so they survive in the form
                    // body.
                    postRequest.setQuery("user_id=" + user_id + "&email=" + Uri.encode(editTextEmail.getText().toString().trim()));
                    postRequest.setSetDoInput(true);
                    postRequest.setSetDoOutput(true);
                    postRequest.setHttpRequestMethod("POST");
                    HttpRequestSender<RequestEmailScreenDialog> updateUserTask = new HttpRequestSender<>(RequestEmailScreenDialog.this);
                    updateUserTask.execute(postRequest);
                    // The flag is written right after the request starts, without waiting for a
                    // server reply.
                    updateSharedPreferences(SharedPreferencesContract.IS_EMAIL_PROVIDED, true);
                    Toast.makeText(getContext(), "Thank you for signing up!", Toast.LENGTH_SHORT).show();
                    RequestEmailScreenDialog.this.dismiss();
                } else {
                    Toast.makeText(getContext(), "Please enter a valid email address", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateSharedPreferences(String key, boolean value) {
        // This is the same preferences file the welcome screen writes the login values to;
        // commit() writes synchronously before the dialog is dismissed.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("zenlario_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = sharedPreferences.edit();
        mEdit.putBoolean(key, value);
        mEdit.commit();
        return;
    }
}
