// Stand-in for Facebook's GameRequestDialog: starts Facebook's screen (FacebookActivity) for a
// result; the result, handed to the CallbackManager, ends in the callback with the request's id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final class Result {
        private final String requestId;

        private Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(FacebookActivity.GAME_REQUEST, (resultCode, data) -> {
            // This stub never calls onError: a result other than OK, missing data or the cancelled
            // extra all go to onCancel, whereas Facebook's dialog reports failures through
            // onError.
            if (resultCode != Activity.RESULT_OK || data == null || data.getBooleanExtra(FacebookActivity.CANCELLED, false)) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.REQUEST_ID)));
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        Intent request = FacebookActivity.gameRequest(activity, content.getMessage(), content.getRecipients());
        activity.startActivityForResult(request, FacebookActivity.GAME_REQUEST);
    }
}
