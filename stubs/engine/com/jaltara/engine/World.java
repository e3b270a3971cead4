// The outside world of the stand-ins, set through each stand-in's own call: a run's "world KEY
// VALUE" line or a test. Nothing else sets it; a payment can't be set here.
package com.jaltara.engine;

import com.android.vending.billing.Store;
import com.facebook.FacebookWorld;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.RuntimeEnvironment;

public class World {
    public static void set(String key, String value) throws Exception {
        String[] v = value.split(" ");
        switch (key) {
            case "ad": // ad UNIT rewarding|plain: one ad of UNIT (the newer AdMob API)
                RewardedAd.offer(v[0], v.length > 1 && v[1].equals("rewarding"));
                break;
            case "oldad": // oldad UNIT rewarding|plain: the same, for the older rewarded video API
                MobileAds.offer(v[0], v.length > 1 && v[1].equals("rewarding"));
                break;
            case "google": // google ID EMAIL NAME PHOTO TOKEN: the Google account on the device
                SignInActivity.setAccount(v[0], v[1], v[2], v[3], v[4]);
                break;
            case "google-cached": // the Google account signed in before
                SignInActivity.cacheAccount();
                break;
            case "google-fail": // google-fail STATUS: the next Google sign-in ends with STATUS
                SignInActivity.failNextSignIn(Integer.parseInt(v[0]));
                break;
            case "twitter": // twitter IDSTR NAME EMAIL PHOTO
                FirebaseAuth.setTwitterAccount(v[0], v[1], v[2], v[3]);
                break;
            case "facebook": // facebook ID NAME EMAIL TOKEN PERM,PERM: the signed-in Facebook account
                FacebookWorld.signIn(v[0], v[1], v[2], v[3], v.length > 4 ? v[4].split(",") : new String[0]);
                break;
            case "facebook-fail": // facebook-fail MESSAGE: the next Facebook login ends with an error
                FacebookWorld.failNextLogin(value);
                break;
            case "facebook-share": // facebook-share on|off: whether the share screen can show
                FacebookWorld.setShareScreen(value.equals("on"));
                break;
            case "product": // product ID TITLE PRICE DESCRIPTION: an item of the store's catalogue
                Store.addProduct(v[0], v[1], v[2], value.substring(value.indexOf(v[2]) + v[2].length()).trim());
                break;
            case "owned": // owned ID: an item bought before and not consumed
                Store.addOwned(v[0]);
                break;
            case "push": // push TITLE|BODY: a push message arrives
                String[] message = value.split("\\|");
                FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), message[0], message[1]);
                break;
            default:
                System.out.println("< no such part of the world: " + key);
        }
    }

    /** Back to the world as it starts: no accounts and an empty store. */
    public static void reset() {
        SignInActivity.clearAccount();
        FirebaseAuth.clearTwitterAccount();
        FacebookWorld.signOut();
        FacebookWorld.setShareScreen(false);
        Store.reset();
    }
}
