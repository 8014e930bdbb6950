/*
 * Collects a reply email and a feedback text, checks both, and sends them as a URL-encoded POST
 * query to the feedback controller through HttpRequestSender. All the work happens in the click
 * listener set up in onCreate. After it calls execute, the listener shows a thank-you toast and
 * finishes the activity right away, without reading any reply from the request.
 */
package activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlario.ZenlaRio.R;

import database.HttpRequestSender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.HttpRequestObject;
import utilities.Util;

public class SendFeedbackActivity extends FrameActivity {

    private final String DEBUG_TAG = getClass().getSimpleName();
    private EditText editTextFromEmail, editTextUserFeedback;
    private Button btnSendFeedback;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.layout_activity_sendfeedbackactivity );

        Util.setupToolbar( this, "Send feedback", R.id.toolbar_sendfeedback );

        editTextFromEmail = (EditText) findViewById( R.id.sendfeedback_editText_fromEmail );
        editTextUserFeedback = (EditText) findViewById( R.id.editText_userfeedback );
        btnSendFeedback = (Button) findViewById( R.id.btnSendFeedback);
        btnSendFeedback.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Validate form values
                if( editTextFromEmail.getText().toString().trim().length() < 5 ||
                        !Util.verifyEmailFormat( editTextFromEmail.getText().toString().trim() )
                        ) {
                    // The email is rejected if it is under 5 characters after trimming, or if
                    // Util.verifyEmailFormat refuses it. For example, "a@b" is only 3 characters,
                    // so it fails the length test before the format check runs.
                    Toast.makeText( SendFeedbackActivity.this, "Please provide a correct email address so I can get back to you", Toast.LENGTH_SHORT ).show();
                }
                else if( editTextUserFeedback.getText().toString().trim().length() < 5 ) {
                    // This branch is reached only once the email has passed. For example, feedback
                    // of "ok!" is 3 trimmed characters and lands here.
                    Toast.makeText( SendFeedbackActivity.this, "Please describe your feedback a bit more", Toast.LENGTH_SHORT ).show();
                }
                else {
                    // Values are okay, send
                    String fromEmail = editTextFromEmail.getText().toString().trim();
                    String feedback = editTextUserFeedback.getText().toString().trim();

                    // Encode values so characters such as '&' and '+' survive in the query
                    try {
                        // Values are trimmed before encoding. For example, "me & you" becomes
                        // "me+%26+you", so the '&' cannot split the query. UTF-8 is a charset
                        // every Java platform must support, so the catch is not expected to run;
                        // if it did, the raw values would be sent.
                        fromEmail = URLEncoder.encode( fromEmail, "UTF-8" );
                        feedback = URLEncoder.encode( feedback, "UTF-8" );
                    } catch ( UnsupportedEncodingException e ) {
                        e.printStackTrace();
                    }

                    HttpRequestObject httpRequestObject = new HttpRequestObject( "sendFeedbackController.php" );
                    // The parameter names "from" and "feedback" form the query that the controller
                    // receives.
                    httpRequestObject.setQuery( "from=" + fromEmail + "&feedback=" + feedback );
                    httpRequestObject.setSetDoInput( true );
                    httpRequestObject.setSetDoOutput( true );
                    httpRequestObject.setHttpRequestMethod( "POST" );

                    HttpRequestSender<SendFeedbackActivity> httpRequestSender = new HttpRequestSender<SendFeedbackActivity>( SendFeedbackActivity.this );
                    // The activity finishes straight after this call, so nothing here waits on or
                    // checks the result of the send.
                    httpRequestSender.execute( httpRequestObject );

                    // Show confirmation to user in the form of a Toast
                    Toast.makeText( SendFeedbackActivity.this, "Thank you for your feedback.", Toast.LENGTH_SHORT ).show();

                    // Finish activity, and return to previous activity in stack.
                    SendFeedbackActivity.this.finish();
                }
            }
        } );
    }

    /**
     * Ensure no menu buttons are visible on toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Nothing is inflated into menu, so the toolbar gets no items from this activity;
        // returning true still lets the empty menu be displayed.
        return true;
    }
}
