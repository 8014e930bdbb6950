/*
 * Shows another user's profile, with their name and a count of their locations, and drives a
 * single friendship button whose label and popup menu follow the friendship status sent back by
 * the server. determineFriendshipRelationship reads the viewed user's id from the intent. It then
 * starts a friendship-status GET through HttpRequestSender and a user-info task for that id. The
 * callbacks updateComponent and processFinish consume a status object and the user-info strings
 * respectively. Unfriend, cancel, deny and accept each send their request and then query the
 * status again. Add-friend instead relabels the button locally. Every request pairs the logged-in
 * user with selectedUserID.
 */
package activities;

import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;
import components.User;

import database.HttpRequestSender;
import database.RemoteDBCheckFriendshipRelationshipAsyncTask;
import database.RemoteDBCreateNewFriendshipAsyncTask;
import database.RemoteDBGetUserInfoAsyncTask;

import interfaces.AsyncResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.HttpRequestObject;
import utilities.Util;

public class UserProfileActivity extends FrameActivity implements PopupMenu.OnMenuItemClickListener, AsyncResponse, HttpRequestSender.ComponentUpdater {

    private final String DEBUG_TAG = getClass().getSimpleName();
    private TextView textViewUserName, textViewTotalUserLocations;
    private User user;
    /**
     * Id of the profile being viewed. It is set from the intent in determineFriendshipRelationship
     * and read by every friendship request and by setButton.
     */
    private int selectedUserID;
    private RemoteDBCheckFriendshipRelationshipAsyncTask friendshipAsyncTask;
    private Button btnAddFriend;
    private RemoteDBGetUserInfoAsyncTask<UserProfileActivity> getUserInfoAsyncTask;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.layout_activity_userprofileactivity );

        // The viewer, whose id becomes user1 in the queries; it must be assigned before
        // determineFriendshipRelationship builds them.
        user = LoggedInUser.getInstance();

        Util.setupToolbar( this, "User Profile", R.id.toolbar_userprofile_activity );

        // Views must be looked up before the requests start, since the result callbacks write into
        // them.
        initializeUI();

        determineFriendshipRelationship();
    }

    private void initializeUI() {
        textViewUserName = (TextView) findViewById( R.id.textViewUserName );
        textViewTotalUserLocations = (TextView) findViewById( R.id.textViewTotalUserLocations );
        btnAddFriend = (Button) findViewById( R.id.btnAddFriend );
    }


    private void determineFriendshipRelationship() {
        // Get selected user from intent
        Bundle extras = getIntent().getExtras();
        // The id may arrive as a String extra or an int extra. For example, the String "42" is
        // parsed to 42. If there is no String extra, getInt is used, and it returns 0 when that
        // key is absent too.
        selectedUserID = ( extras.getString( "user_id" ) == null ) ? extras.getInt( "user_id" ) : Integer.parseInt( extras.getString( "user_id" ) );

        // Get friendship relationship here
        HttpRequestObject httpRequestObject = new HttpRequestObject( "friendshipController.php" );
        // user1 is always the viewer and user2 the viewed profile.
        httpRequestObject.setQuery( "user1=" + user.getUserid() + "&user2=" + selectedUserID );
        httpRequestObject.setHttpRequestMethod( "GET" );
        httpRequestObject.setSetDoInput( true );
        httpRequestObject.setSetDoOutput( false );

        HttpRequestSender<UserProfileActivity> sender = new HttpRequestSender<UserProfileActivity>(UserProfileActivity.this);
        sender.execute( httpRequestObject );

        // Get user info
        getUserInfoAsyncTask = new RemoteDBGetUserInfoAsyncTask<UserProfileActivity>(UserProfileActivity.this);
        getUserInfoAsyncTask.execute( selectedUserID );
    }

    @Override
    public void processJSONObjects( ArrayList< JSONObject > objects ) {

    }

    @Override
    public boolean onMenuItemClick( MenuItem item ) {
        // Cancel and deny both send requestType 2 and unfriend sends 1. Returning false for other
        // ids leaves the click unhandled.
        switch ( item.getItemId() ) {
            case R.id.friendsbutton_cancel_request:
                removeFriend( user.getUserid(), selectedUserID, 2 );
                return true;
            case R.id.friendsbutton_unfriend:
                removeFriend( user.getUserid(), selectedUserID, 1 );
                return true;
            case R.id.friendsbutton_accept_request:
                // The argument order here is the selected user first and then the viewer, the
                // reverse of the other requests, matching who sent the request being accepted.
                RemoteDBCreateNewFriendshipAsyncTask createNewFriendshipAsyncTask = new RemoteDBCreateNewFriendshipAsyncTask(selectedUserID, user.getUserid());
                createNewFriendshipAsyncTask.execute();
                // Querying the status again refreshes the button label and its popup through
                // updateComponent.
                determineFriendshipRelationship();
                return true;
            case R.id.friendsbutton_deny_request:
                removeFriend( user.getUserid(), selectedUserID, 2 );
                return true;
            default:
                return false;
        }
    }

    /**
     * Status strings the server returns in the "data" field. The constant names differ from their
     * values (REQUEST_SENT_PENDING is "REQUEST_PENDING"), and matching in updateComponent is done
     * on the values.
     */
    private static class FriendStatus {
        private static final String ACCEPTED = "ACCEPTED";
        private static final String REQUEST_SENT_PENDING = "REQUEST_PENDING";
        private static final String REQUEST_RECEIVED_PENDING = "REQUEST_RECEIVED";
        private static final String NO_REQUEST_EXISTS = "NO_REQUEST_EXISTS";
    }


    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // Each findItem call assumes the menu already holds that id; the items are hidden because
        // they do not apply to another user's profile.
        menu.findItem( R.id.appbar_refreshMap ).setVisible( false );
        menu.findItem( R.id.appbar_search ).setVisible( false );
        menu.findItem( R.id.appbar_myprofile ).setVisible( false );

        menu.findItem( R.id.action_myplaces ).setVisible( false );
        menu.findItem( R.id.action_settings ).setVisible( false );
        menu.findItem( R.id.action_send_feedback ).setVisible( false );
        menu.findItem( R.id.action_logout ).setVisible( false );

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * requestTypeUnfriendOrCancelRequest is 1 for unfriend and 2 for cancelling or denying a
     * request, as passed from onMenuItemClick.
     */
    private void removeFriend( int user1, int user2, int requestTypeUnfriendOrCancelRequest ) {
        HttpRequestObject httpRequestObject = new HttpRequestObject( "unfriendOrCancelRequestController.php" );
        httpRequestObject.setQuery( "user1=" + user1 + "&user2=" + user2 + "&requestType=" + requestTypeUnfriendOrCancelRequest );
        httpRequestObject.setHttpRequestMethod( "GET" );
        httpRequestObject.setSetDoInput( true );
        httpRequestObject.setSetDoOutput( false );

        HttpRequestSender<UserProfileActivity> sender = new HttpRequestSender<UserProfileActivity>( UserProfileActivity.this );
        sender.execute( httpRequestObject );


        // The status is queried again after sending, so the button can drop back to the label the
        // server reports.
        determineFriendshipRelationship();
    }

    @Override
    public void processFinish( ArrayList< String > output ) {
        // Indexes 0 and 1 are joined with a space to form the displayed name, and index 2 holds
        // the user's locations.
        textViewUserName.setText( output.get(0) + " " + output.get( 1 ) );
        String userLocations = output.get( 2 );
        String userLocationsCount;

        // Locations are counted from a comma list. For example, "0" gives 0, "5" gives 1 (no
        // comma), and "3,7,9" splits into 3 parts.
        if( userLocations.equals( "0" ) )
            userLocationsCount = "0";
        else if( userLocations.contains( "," ) ) {
            userLocationsCount = userLocations.split( "," ).length + "";
        }
        else {
            userLocationsCount = "1";
        }

        textViewTotalUserLocations.setText( "Total locations: " + userLocationsCount );

        Log.d( DEBUG_TAG, output.get( 0 ) + "\t" + output.get( 1 ) + "\t" + output.get( 2 ) );
    }

    @Override
    public void updateComponent( JSONObject responseObject ) {
        // A null response leaves the button as it was.
        if( responseObject != null ) {
            String friendRequestStatus;
            try {
                // If "data" is missing the status becomes "", which matches no case, so the button
                // keeps its current state; any unrecognised status behaves the same way.
                friendRequestStatus = responseObject.getString( "data" );
            } catch ( JSONException e ) {
                e.printStackTrace();
                friendRequestStatus = "";
            }

            switch ( friendRequestStatus ) {
                case FriendStatus.ACCEPTED:
                    setButton( "Friends" );
                    break;
                case FriendStatus.REQUEST_SENT_PENDING:
                    setButton( "Request sent" );
                    break;
                case FriendStatus.REQUEST_RECEIVED_PENDING:
                    setButton( "Accept friendship?" );
                    break;
                case FriendStatus.NO_REQUEST_EXISTS:
                    setButton( "Add friend");
                    break;
            }

        }
    }

    /**
     * The label text doubles as the state key, and the switch in the listener below matches these
     * exact strings, so the texts passed here and the case labels must change together. When
     * viewing your own profile the button is disabled, and nothing in this class enables it again.
     */
    private void setButton( final String text ) {
        if( user.getUserid() == selectedUserID ) {
            btnAddFriend.setEnabled( false );
        }

        btnAddFriend.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The value stays 0 only for "Add friend", which skips the popup below, so a 0
                // resource is never inflated.
                @MenuRes int menuToUse = 0;

                switch ( text ) {
                    case "Friends":
                        menuToUse = R.menu.friendsbutton_accepted;
                        break;
                    case "Request sent":
                        menuToUse = R.menu.friendsbutton_requestsentpending;
                        break;
                    case "Accept friendship?":
                        menuToUse = R.menu.friendshipbutton_requestreceivedpending;
                        break;
                    case "Add friend":
                        // Send HttpRequest to database to inform system that user wants to add
                        // selected user. This will effectively send a friendship request to the
                        // selected user.
                        HttpRequestObject httpRequestObjectAddFriend = new HttpRequestObject( "addFriendController.php" );
                        httpRequestObjectAddFriend.setQuery( "user1=" + user.getUserid() + "&user2=" +
                                                             selectedUserID );
                        httpRequestObjectAddFriend.setHttpRequestMethod( "POST" );
                        httpRequestObjectAddFriend.setSetDoInput( true );
                        httpRequestObjectAddFriend.setSetDoOutput( true );

                        HttpRequestSender<UserProfileActivity> httpRequestSender = new HttpRequestSender<UserProfileActivity>(UserProfileActivity.this);
                        httpRequestSender.execute( httpRequestObjectAddFriend );
                        // The label switches to "Request sent" at once, without asking the server.
                        // The call replaces this listener with one whose text is "Request sent".
                        setButton( "Request sent" );
                        break;
                }

                if( !text.equals( "Add friend" ) ) {
                    // The popup's item clicks go to onMenuItemClick, which acts on the ids from
                    // the menu chosen above.
                    PopupMenu popupMenu = new PopupMenu( UserProfileActivity.this, v );
                    popupMenu.setOnMenuItemClickListener( UserProfileActivity.this );

                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate( menuToUse, popupMenu.getMenu() );

                    popupMenu.show();
                }
            }
        } );

        btnAddFriend.setText( text );
    }
}
