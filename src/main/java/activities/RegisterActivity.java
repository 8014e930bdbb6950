/*
 * Collects a user registration form and sends it to the server. On submit the code first checks
 * for a network connection, then validates every field. It puts the seven values into the
 * registration array and sends them URL-encoded in a POST through HttpRequestSender. The reply
 * comes back to updateComponent. It either reports that the email is taken or shows a dialog that
 * cannot be cancelled and leads to the login screen. Each validation helper clears the fields it
 * rejects and puts a red hint in them.
 */
package activities;

import activities.support.WhyRegisterActivity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlario.ZenlaRio.R;

import database.HttpRequestSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.HttpRequestObject;
import utilities.Util;

public class RegisterActivity extends AppCompatActivity
        implements HttpRequestSender.ComponentUpdater {
    private final String DEBUG_TAG = this.getClass().getSimpleName();
    private EditText registerFirstName, registerLastName, registerEmail,
            registerPassword1, registerPassword2;
    /**
     * Filled only as a side effect of isGenderSpecified, with "m" or "f"; it stays empty until a
     * radio button is checked.
     */
    private String gender = "";
    /**
     * Slots 0 to 6 hold first name, last name, email, password, gender, birth date and
     * registration date, in the same order as the query keys.
     */
    private String[] registration = new String[7];

    private RadioGroup genderRadioGroup;
    private Button registerSubmitFormButton, registerResetFormButton;
    private TextView registerTextViewWhyRegister;

    /**
     * The message is saved and read back from the saved state, because a dialog rebuilt by the
     * framework starts again with the empty default message.
     */
    public static class MySimpleDialogFragment extends DialogFragment {
        private String message = "", action = "";

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("message", message);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (savedInstanceState != null) {
                // The restored message replaces the value from setMessage, which the rebuilt
                // instance no longer holds.
                message = savedInstanceState.getString("message");
            }

            builder.setMessage(message).setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // CLEAR_TOP finishes the activities above an existing LoginActivity,
                            // including this form, instead of stacking a new login screen on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
            return builder.create();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_registeractivity);
        Util.setupToolbar(this, "Register", R.id.registerToolbar);
        /* retrieve input fields */
        registerFirstName = (EditText) findViewById(R.id.registerFirstName);
        registerLastName = (EditText) findViewById(R.id.registerLastName);
        registerEmail = (EditText) findViewById(R.id.registerEmail);
        registerPassword1 = (EditText) findViewById(R.id.registerPassword1);
        registerPassword2 = (EditText) findViewById(R.id.registerPassword2);
        registerSubmitFormButton = (Button) findViewById(R.id.registerSubmitFormButton);
        registerResetFormButton = (Button) findViewById(R.id.registerResetFormButton);
        registerTextViewWhyRegister = (TextView) findViewById(R.id.tvWhyRegister);
        genderRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        registerTextViewWhyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        WhyRegisterActivity.class);
                startActivity(intent);
            }
        });

        // Only the text fields are cleared; the gender choice and the stored gender value stay as
        // they are.
        registerResetFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerFirstName.setText(null);
                registerLastName.setText(null);
                registerEmail.setText(null);
                registerPassword1.setText(null);
                registerPassword2.setText(null);
            }
        });

        registerSubmitFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        // With no connection the user gets a toast and no validation or request takes place.
        if (!Util.isNetworkConnected(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "NO INTERNET! Please set internet first!", Toast.LENGTH_SHORT).show();
        } else {
                // This check also sets the gender field as a side effect, so gender is read only
                // after it has run.
                if (isAllUserInputCorrect()) {
            registration[0] = registerFirstName.getText().toString().trim();
            registration[1] = registerLastName.getText().toString().trim();
            registration[2] = registerEmail.getText().toString().trim();
            // The password is trimmed here just as it is during validation, so spaces at either
            // end are never sent.
            registration[3] = registerPassword1.getText().toString().trim();
            registration[4] = gender;
              // birth date is not collected; a fixed default is sent
              registration[5] = new SimpleDateFormat("yyyy-MM-dd").format(new GregorianCalendar(1970, 0, 1).getTime());
              // The registration time is the device's local time at the moment of submit.
              registration[6] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                    HttpRequestObject httpRequestObject = new HttpRequestObject("registerController.php");
                    httpRequestObject.setHttpRequestMethod("POST");
                    httpRequestObject.setSetDoOutput(true);
                    httpRequestObject.setSetDoInput(true);
                    // Each value is encoded separately, so an "&" or "=" typed into a field cannot
                    // split the form, for example "a&b" is sent as "a%26b".
                    httpRequestObject.setQuery(
                            "firstName=" + Uri.encode(registration[0]) + "&" +
                                    "lastName=" + Uri.encode(registration[1]) + "&" +
                                    "email=" + Uri.encode(registration[2]) + "&" +
                                    "password=" + Uri.encode(registration[3]) + "&" +
                                    "gender=" + Uri.encode(registration[4]) + "&" +
                                    "birthDate=" + Uri.encode(registration[5]) + "&" +
                                    "registerDate=" + Uri.encode(registration[6]));
                    new HttpRequestSender<>(RegisterActivity.this).execute(httpRequestObject);
                }
            }
        }
        });
    }

    @Override
    public void updateComponent(JSONObject outputMsg) {
        // Nothing is shown once the user has left this screen.
        if (outputMsg == null || isDestroyed()) {
            return;
        }
        try {
            // The flag arrives as a string; parseBoolean treats only "true", in any letter case,
            // as true. Any other value, such as "1", leads to the success dialog, and a missing
            // key throws JSONException.
            boolean isEmailUsed = Boolean.parseBoolean(outputMsg.getString("isEmailUsed"));
            if (isEmailUsed) {
                Toast.makeText(this, "This email address is already used. Please use another one.", Toast.LENGTH_SHORT).show();
            } else {
                MySimpleDialogFragment dialogFragment = new MySimpleDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.setMessage("Thank you for registering. Check your email to activate your account.");
                // commitAllowingStateLoss adds the dialog without an exception even when the
                // activity state has already been saved.
                getFragmentManager().beginTransaction().add(dialogFragment, "REGISTRATION_COMPLETE").commitAllowingStateLoss();

            }
        } catch (JSONException e) {
            Log.d(DEBUG_TAG, "\tJSONException caught!");
            e.printStackTrace();
        }
    }

    /**
     * First a single toast covers any empty field or a missing gender. After that every check runs
     * before the results are combined, so each invalid field gets its own hint in the same pass.
     */
    private boolean isAllUserInputCorrect() {
        if (Util.isEmpty(registerFirstName.getText().toString())
                || Util.isEmpty(registerLastName.getText().toString())
                || Util.isEmpty(registerEmail.getText().toString())
                || Util.isEmpty(registerPassword1.getText().toString())
                || Util.isEmpty(registerPassword2.getText().toString())
                || !isGenderSpecified()) {
            Toast.makeText(this, "Please fill out all fields", Toast.LENGTH_LONG).show();
            return false;
        } else {
            boolean isFirstNameLegitimate = isNameLegitimate(
                    registerFirstName.getText().toString().trim(),
                    registerFirstName);
            boolean isLastNameLegitimate = isNameLegitimate(
                    registerLastName.getText().toString().trim(),
                    registerLastName);
            boolean isEmailLegitimate = isEmailLegitimate(
                    registerEmail.getText().toString().trim());
            boolean isGenderSpecified = isGenderSpecified();
            boolean doPasswordsMatch = doPasswordsMatch(
                    registerPassword1.getText().toString().trim(),
                    registerPassword2.getText().toString().trim());
            boolean isPasswordLongEnough = isPasswordLongEnough(
                    registerPassword1.getText().toString().trim());
            boolean isPasswordLegitimate = isPasswordLegitimate(
                    registerPassword1.getText().toString().trim());
            return isFirstNameLegitimate
                    && isLastNameLegitimate
                    && isEmailLegitimate
                    && isGenderSpecified
                    && doPasswordsMatch
                    && isPasswordLongEnough
                    && isPasswordLegitimate;
        }
    }

    private boolean isGenderSpecified() {
        if (genderRadioGroup.getCheckedRadioButtonId() != -1) {
            // The checked button's label is compared with "male": that gives "m", and any other
            // label gives "f".
            gender = ((RadioButton) findViewById(genderRadioGroup.getCheckedRadioButtonId())).getText().toString().equals("male") ? "m" : "f";
            return true;
        }
        return false;
    }

    /**
     * The first pattern rejects any character that is not an ASCII letter, so "Jo-Ann" and "José"
     * fail. The second rejects names of length 0 or 1, so "J" fails and "Jo" passes.
     */
    private boolean isNameLegitimate(String inputName, EditText editText) {
        String pattern = "[^a-zA-Z]";
        Matcher m = Pattern.compile(pattern).matcher(inputName);
        if (m.find()) {
            editText.setText("");
            editText.setHintTextColor(Color.RED);
            editText.setHint("A-Z only (no spaces, numbers or other characters allowed.");
            return false;
        }
        pattern = "[a-zA-Z]{0,1}";
        m = Pattern.compile(pattern).matcher(inputName);
        if (m.matches()) {
            editText.setText("");
            editText.setHintTextColor(Color.RED);
            editText.setHint("Name needs to be 2 characters or longer.");
            return false;
        }
        return true;
    }

    private boolean isPasswordLegitimate(String password) {
        // The class is negated, so a single character outside letters, digits and the listed
        // symbols is enough to reject the password and clear both password fields.
        String pattern = "[^a-zA-Z\\d!?@#$£€%&\\*=\\(\\)\\-\\+\\{\\}\\[\\]|<>/.,:;\\\\]";
        Matcher m = Pattern.compile(pattern).matcher(password);
        if (m.find()) {
            registerPassword1.setText("");
            registerPassword2.setText("");
            registerPassword1.setHintTextColor(Color.RED);
            registerPassword1.setHint("Use only a-zA-Z0-9!?@#$£€%&*=()-+{}[]|<>/;:.,");
            return false;
        }
        return true;
    }

    /**
     * The trimmed values are compared, and only the confirmation field is cleared on a mismatch.
     */
    private boolean doPasswordsMatch(String password1, String password2) {
        if (!password1.equals(password2)) {
            registerPassword2.setText("");
            registerPassword2.setHintTextColor(Color.RED);
            registerPassword2.setHint("Passwords do not match");
            return false;
        } else {
            return true;
        }
    }

    private boolean isPasswordLongEnough(String password) {
        // Counts the trimmed password, so "abc12345" (8 characters) passes and a 7-character
        // password clears both fields.
        boolean longEnough = password.length() >= 8;
        if (!longEnough) {
            registerPassword1.setText("");
            registerPassword2.setText("");
            registerPassword1.setHintTextColor(Color.RED);
            registerPassword1.setHint("Your password length needs to be 8 characters or longer");
        }
        return longEnough;
    }

    private boolean isEmailLegitimate(String email) {
        return Util.verifyEmailFormat(email);
    }

    private String getEncryptedPassword(String password) {
        return "";
    }


}
