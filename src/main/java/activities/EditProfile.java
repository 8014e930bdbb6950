/*
 * Sends a GET request to the places controller as soon as the screen is created, after the
 * parent's login check, and sets no layout of its own.
 */
package activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import database.HttpRequestSender;

import utilities.HttpRequestObject;

public class EditProfile extends FrameActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpRequestObject httpReqObj = new HttpRequestObject("getPlacesController.php");
        httpReqObj.setSetDoInput(true);
        // Nothing is written to the request body, so any parameters must come in a query.
        httpReqObj.setSetDoOutput(false);
        // connection method is going to be GET
        httpReqObj.setHttpRequestMethod("GET");
        // send request
        new HttpRequestSender<>(this).execute(httpReqObj);
    }


}
