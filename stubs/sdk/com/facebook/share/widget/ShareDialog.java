// Stand-in for Facebook's ShareDialog: it can show only when FacebookWorld says a share screen is
// here; it starts Facebook's screen (FacebookActivity) for a result, which ends in the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookWorld;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any content type but ShareLinkContent gives false in this stub, unlike Facebook's, which can
     * also show photo, video and other share content.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class && FacebookWorld.shareScreenShows();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(FacebookActivity.SHARE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null || data.getBooleanExtra(FacebookActivity.CANCELLED, false)) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.POST_ID)));
            }
            return true;
        });
    }

    public void show(ShareLinkContent content) {
        String hashtag = content.getShareHashtag() == null ? null : content.getShareHashtag().getHashtag();
        Intent request = FacebookActivity.share(activity, content.getContentUrl(), hashtag);
        activity.startActivityForResult(request, FacebookActivity.SHARE);
    }
}
