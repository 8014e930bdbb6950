/*
 * Login screen that plays a bundled video in a loop behind an email and password form. When both
 * fields are filled in, it posts them to the login controller through HttpRequestSender and passes
 * itself as the ComponentUpdater. updateComponent receives the JSON reply and turns user_info into
 * the LoggedInUser singleton. It then saves the identity to the same preferences store
 * FrameActivity checks and opens MainActivity. It also links to registration and shows an
 * account-deletion notice.
 */
package activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;
import components.User;

import database.HttpRequestSender;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.HttpRequestObject;
import utilities.SharedPreferencesContract;
import utilities.Util;

/**
 * Extends AppCompatActivity rather than FrameActivity, so it opens without a stored login and is
 * never redirected to the welcome screen.
 */
public class LoginActivity extends AppCompatActivity implements SurfaceHolder.Callback, HttpRequestSender.ComponentUpdater {

    private EditText etEmail;
    private EditText etPassword;
    private Button btLogin;
    private TextView tvRegister;
    private TextView tvDeleteAccount;

    /**
     * Created in surfaceCreated and released in surfaceDestroyed, so it exists only while the
     * background surface does.
     */
    private MediaPlayer mediaPlayer = null;
    SurfaceView mSurfaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_registerandloginactivity);
        Util.setupToolbar(this, "Welcome", R.id.registerAndLoginToolbar);

        initializeUI();

    }

    private void initializeUI() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btLogin    = (Button)  findViewById(R.id.btLogin);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvDeleteAccount = (TextView) findViewById(R.id.tvDeleteAccount);
        mSurfaceView = (SurfaceView) findViewById(R.id.svLoginBackground);
        // Registering this callback delays video setup until the surface actually exists.
        mSurfaceView.getHolder().addCallback(this);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when neither field counts as empty for Util.isEmpty;
                // otherwise a short toast appears and nothing goes over the network.
                if(!Util.isEmpty(etEmail.getText().toString())
                        && !Util.isEmpty(etPassword.getText().toString()))
                    performLoginOperation();
                else {
                    Toast toast =
                            Toast.makeText(
                                    LoginActivity.this,
                                    "Please enter both fields",
                                    Toast.LENGTH_SHORT
                            );
                    toast.show();
                }
            }
        });

        tvRegister.setTextColor(Color.BLUE);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        tvDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                // With cancelling turned off, the OK button, whose listener is null so it only
                // dismisses, is the only way to close the dialog.
                builder.setCancelable(false);
                builder.setTitle("Thank you for using ZenlaRio");
                String msg = "\nI'm very sorry to see you leave.\n"
                        + "An option in the app for account deletion is in the " +
                        "making."
                        + "\n\nIf you can't wait for so long, just send me an email if " +
                        "you want to delete your account right now. You can find" +
                        " my email at the app's Google Play Store page.\n"
                        + "Please take a moment and write in your email why you choose to " +
                        "stop using ZenlaRio.";
                builder.setMessage(msg);
                builder.setPositiveButton("OK", null);
                AlertDialog dialog = builder.show();
                // The message view can only be looked up after show(), because the dialog builds
                // its views at that point.
                TextView messageView = (TextView)dialog.findViewById(android.R.id
                        .message);
                messageView.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Builds "email=...&pssw=..." with each value passed through Uri.encode, so a password such as
     * "a&b=c" is sent as "a%26b%3Dc" and cannot split the query.
     */
    private void performLoginOperation(){

        // init connection url
        HttpRequestObject httpReqObj = new HttpRequestObject("loginController.php");
        // query used
        httpReqObj.setQuery(new StringBuilder("email").append("=")
                .append(Uri.encode(etEmail.getText().toString()))
                .append("&")
                .append("pssw")
                .append("=")
                .append(Uri.encode(etPassword.getText().toString()))
                .toString());
        // connection is going to be used to get data
        httpReqObj.setSetDoInput(true);
        // connection is going to be used send data
        httpReqObj.setSetDoOutput(true);
        // connection method is going to be POST, so the password travels in the body
        httpReqObj.setHttpRequestMethod("POST");
        // send request
        new HttpRequestSender<>(LoginActivity.this).execute(httpReqObj);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built each time the surface is created, matching the release in
        // surfaceDestroyed.
        mediaPlayer = new MediaPlayer();

        // Build the URI of the bundled background video
        String VideoURL = "android.resource://" + getPackageName() + "/" + R.raw
                .login_background;
        Uri videoUri = Uri.parse(VideoURL);

        try {

            //Give the source of the mediaPlayer as the video that has been selected above
            mediaPlayer.setDataSource(getApplicationContext(), videoUri);
            mediaPlayer.prepare();

        } catch (IOException e) {

            e.printStackTrace();

        }

        // The sizes are read after prepare(), when the player knows the video's dimensions.
        int mVideoWidth = mediaPlayer.getVideoWidth();
        int mVideoHeight = mediaPlayer.getVideoHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = width;
        // Scales the height to keep the video's aspect ratio at full screen width. For a 1280x720
        // video on a 1080-pixel screen, 720/1280*1080 = 607.5, which becomes 607. The float cast
        // stops integer division from giving 0.
        layoutParams.height = (int)((float) mVideoHeight/mVideoWidth*width);

        mSurfaceView.setLayoutParams(layoutParams);

        // The display is attached after the layout change and before start() so frames draw into
        // the resized surface.
        mediaPlayer.setDisplay (holder);
        mediaPlayer.start();

        // Restarting on completion makes the background video loop without end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion (MediaPlayer mp){
                mediaPlayer.start();
            }
        });


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the player's resources. Nulling it drops the reference until the next
        // surfaceCreated.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void updateComponent(JSONObject jsonResponse) {
        // A null or empty reply is ignored, with no message shown to the user.
        if (jsonResponse != null && jsonResponse.length() > 0)
        {
            try {
                User currentlyLoggedInUser = initializeUser(jsonResponse);
                // initializeUser returns null when the uid is empty or negative. Turning that into
                // a JSONException sends it to the same error toast.
                if (currentlyLoggedInUser == null)
                    throw new JSONException("User is null");
                storeLoginValues(currentlyLoggedInUser);
                enterApp();
            } catch (JSONException e) {
                // Any JSONException, including a missing key in the reply, shows the incorrect
                // credentials message.
                Toast.makeText(this, "Incorrect login credentials", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }
    }

    /**
     * Setting IS_LOGGED_IN to true here is what lets FrameActivity screens stay open on later
     * launches.
     */
    private void storeLoginValues(User currentlyLoggedInUser) {
        // store all important data of the user to shared pref to be used later
        SharedPreferences prefs = getSharedPreferences("zenlario_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SharedPreferencesContract.UID, currentlyLoggedInUser.getUserid());
        editor.putBoolean(SharedPreferencesContract.IS_LOGGED_IN,true);
        editor.putString(SharedPreferencesContract.FIRST_NAME, currentlyLoggedInUser.getFirstName());
        editor.putString(SharedPreferencesContract.LAST_NAME, currentlyLoggedInUser.getLastName());
        editor.putBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, true);
        editor.commit();
    }

    private void enterApp () {
        // login was ok and valid
        Intent mainActivity = new Intent(LoginActivity.this,MainActivity.class);
        // finish() removes the login screen, so pressing back from MainActivity does not return
        // here.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Reads the user_info fields and strips every double quote, so "\"42\"" becomes "42" and
     * parses to 42. An empty uid becomes -1, and then the method returns null instead of the
     * singleton.
     */
    private User initializeUser(JSONObject jsonResponse) throws JSONException
    {
        LoggedInUser loggedInUser = null;
        ArrayList<Integer> locationsIds = new ArrayList<Integer>();
        String uid = jsonResponse.getJSONObject("user_info").getString("user_id")
                .replace("\"","");
        String firstName = jsonResponse.getJSONObject("user_info")
                .getString("firstName")
                .replace("\"","");
        String lastName = jsonResponse.getJSONObject("user_info").getString
                ("lastName").replace("\"","");
        String email = jsonResponse.getJSONObject("user_info").getString("email")
                .replace("\"","");
        int intUid = !uid.isEmpty()? Integer.parseInt(uid) : -1;
        Util.verifyEmailFormat(email);

        // getJSONArray throws when "locations" is absent. isNull(0) is true both for an empty
        // array and for a JSON null at index 0.
        JSONArray locations = jsonResponse.getJSONArray("locations");
        if (!locations.isNull(0))
        {
            int lSize = locations.length();
            for (int i = 0; i < lSize; i++)
            {
            }
        }

        if (intUid >= 0)
        {
            // This is the same singleton FrameActivity.initializeUser fills later from
            // preferences.
            loggedInUser = LoggedInUser.getInstance();
            loggedInUser.setUserid(intUid);
            loggedInUser.setFirstName(firstName);
            loggedInUser.setLastName(lastName);
            loggedInUser.setUserLocations(locationsIds);
        }

        return loggedInUser;
    }
}
