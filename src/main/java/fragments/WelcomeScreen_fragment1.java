package fragments;

import activities.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;
import components.User;

import database.HttpRequestSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.HttpRequestObject;
import utilities.SharedPreferencesContract;

public class WelcomeScreen_fragment1 extends Fragment implements HttpRequestSender.ComponentUpdater {

    private Button btnContinueAnonymously;
    private User user = null;

    public WelcomeScreen_fragment1(){
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_welcomescreen_fragment1, container, false);

        //Buttons
        btnContinueAnonymously = rootView.findViewById(R.id.btn_continue_anonymous);

        /**
         * Create an anonymous account when the user chooses to continue anonymously
         **/
        btnContinueAnonymously.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                createAnonymousAccount();
            }
        });

        return rootView;
    }

    private void createAnonymousAccount() {
        String token = FirebaseInstanceId.getInstance().getToken();
        String registerDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        HttpRequestObject httpRequest = new HttpRequestObject("createAnonymousAccount.php");
        httpRequest.setHttpRequestMethod("POST");
        httpRequest.setSetDoOutput(true);
        httpRequest.setSetDoInput(true);
        httpRequest.setQuery("firstName=" + "anonymous" + "&lastName=" + "anonymous" + "&deviceToken=" + token + "&registerDate=" + registerDate);
        //Send an http request to the server to create the anonymous account
        HttpRequestSender<WelcomeScreen_fragment1> createAccountTask = new HttpRequestSender<>(this);
        createAccountTask.execute(httpRequest);

    }

    /**
     * Updates the components (ie UI elements) given a specific JSONObject from an HTTP Response
     * @param values JSONObject containing values from an HTTP Response
     */
    @Override
    public void updateComponent(JSONObject values) {
        // Nothing is stored once the user has left this screen.
        if(values != null && values.length() > 0 && isAdded()) {
            try{
                user = initializeUser(values);
                if(user != null) {
                    storeLoginValues(user);
                    enterApp();
                }
                if(user == null){
                    throw new JSONException("User is null");
                }
            } catch(JSONException e){
                Toast.makeText(getContext(), "Incorrect login credentials", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Create a current user instance from an user's JSONObject from an HTTPResponse
     * @param allUserData JSONObject from an HTTPResponse
     * @return the initialized user, or null if no valid user id was found
     */
    private User initializeUser(JSONObject allUserData) throws JSONException {
        int userId;
        LoggedInUser loggedInUser;
        ArrayList<Integer> locationIds;
        JSONObject userInfo;
        JSONArray locations;
        String userIdString;
        String firstName;
        String lastName;

        locationIds = new ArrayList<>();
        loggedInUser = null;

        userInfo = allUserData.getJSONObject("user_info");
        userIdString = userInfo.getString("user_id")
                .replace("\"", "");
        firstName = userInfo.getString("firstName")
                .replace("\"", "");
        lastName = userInfo.getString("lastName")
                .replace("\"", "");
        if(!userIdString.isEmpty())
            userId = Integer.parseInt(userIdString);
        else
            userId = -1;


        //Verify if JSON user storedLocations string returned from database is a null value
        locations = allUserData.getJSONArray("locations");
        if(!locations.isNull(0)) {
            for(int i = 0; i < locations.length(); i++){
            }
        }

        // if userId >= 0, then successfully found in users
        if(userId >= 0) {
            loggedInUser = LoggedInUser.getInstance();
            loggedInUser.setUserid(userId);
            loggedInUser.setFirstName(firstName);
            loggedInUser.setLastName(lastName);
            loggedInUser.setUserLocations(locationIds);
        }

        return loggedInUser;
    }

    /**
     * Method used to store a user's current ID into a shared preference that is kept always on the device
     * @param user Current user
     */
    private void storeLoginValues(User user){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("zenlario_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = sharedPreferences.edit();
        mEdit.putInt(SharedPreferencesContract.UID, user.getUserid());
        mEdit.putBoolean(SharedPreferencesContract.IS_LOGGED_IN, true);
        mEdit.putString(SharedPreferencesContract.FIRST_NAME, user.getFirstName());
        mEdit.putString(SharedPreferencesContract.LAST_NAME, user.getLastName());
        mEdit.putBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, false);
        mEdit.commit();
        return;
    }

    private void enterApp() {
        Intent i = new Intent(getContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
