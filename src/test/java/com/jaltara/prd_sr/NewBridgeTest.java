/*
 * Robolectric tests of the PVJNIMethod bridge, whose callbacks carry a "pv." prefix. The tests
 * cover Google sign-in through a screen or a cached account, cancel and failure codes, Facebook
 * and Twitter sign-in, billing against a store seeded before start, product info before the store
 * connects, push tokens and messages, and MarkAP events. Two helpers give every step the same
 * shape. heard runs a call and awaits its callback. answered resolves the screen a call has opened
 * and awaits the callback that answer causes. Both clear the engine's record first, so a match can
 * only come from that step.
 */
package com.jaltara.prd_sr;

import android.webkit.CookieManager;

import com.android.vending.billing.Store;
import com.facebook.FacebookWorld;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaltara.engine.Engine;
import com.jaltara.pv.PVJNIMethod;
import com.jaltara.rann.Started;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewBridgeTest extends Started {
    /**
     * The inherited jni field is cast to the newer bridge type so its methods can be called
     * directly.
     */
    private PVJNIMethod bridge() {
        return (PVJNIMethod) jni;
    }

    /** Runs the bridge call and waits for the engine to hear the callback that starts with prefix. */
    private String heard(String prefix, Runnable call) throws Exception {
        // Clearing first means the await can only match a callback produced by this call, not one
        // left over from an earlier step.
        Engine.clear();
        host.call(() -> { call.run(); return null; });
        return host.awaitCall(prefix, 3000);
    }

    /**
     * Counterpart of heard for calls that open a screen: host.answer resolves the screen on top
     * with ok or cancel and must report that one was there.
     */
    private String answered(String prefix, boolean ok) throws Exception {
        Engine.clear();
        assertTrue(host.answer(ok));
        return host.awaitCall(prefix, 3000);
    }

    @Test
    public void googleSignInThroughTheScreenOrTheCachedAccount() throws Exception {
        SignInActivity.setAccount("1001", "ann@example.com", "Ann", "http://photo/ann", "token-ann");
        host.call(() -> { bridge().GoogleSignIn(bytes("5")); return null; });
        // The Google sign-in screen is started for a result under request code 9001.
        assertEquals(9001, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        // Result 1 and the caller's id 5 are followed by the email as the id field, the name, the
        // email again, the photo URL and an empty last field.
        assertEquals("pv.onLoginResult(1, 5, ann@example.com, Ann, ann@example.com, http://photo/ann, )", answered("pv.onLoginResult", true));

        // The account is cached now: no screen.
        assertEquals("pv.onLoginResult(1, 5, ann@example.com, Ann, ann@example.com, http://photo/ann, )",
                heard("pv.onLoginResult", () -> bridge().GoogleSignIn(bytes("5"))));
        // With the account cached, no activity was started for this second sign-in.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals("pv.onLogoutResult(1, 6)", heard("pv.onLogoutResult", () -> bridge().GoogleSignOut(bytes("6"))));
    }

    @Test
    public void googleSignInCancelGives2022AndFailure2023() throws Exception {
        SignInActivity.setAccount("1001", "ann@example.com", "Ann", "http://photo/ann", "token-ann");
        host.call(() -> { bridge().GoogleSignIn(bytes("5")); return null; });
        // A cancelled screen gives 2022. A screen that fails after confirmation gives 2023. Each
        // keeps the caller's id 5.
        assertTrue(answered("pv.onLoginResult", false).startsWith("pv.onLoginResult(2022, 5,"));
        SignInActivity.failNextSignIn(7);
        host.call(() -> { bridge().GoogleSignIn(bytes("5")); return null; });
        assertTrue(answered("pv.onLoginResult", true).startsWith("pv.onLoginResult(2023, 5,"));
    }

    @Test
    public void facebookSignInThenFirebaseThenTheProfile() throws Exception {
        FacebookWorld.signIn("43", "Bo", "bo@x", "tok2", "public_profile", "email");
        host.call(() -> { bridge().FacebookSignIn(bytes("5")); return null; });
        // The photo stays as an earlier sign-in left it.
        assertTrue(answered("pv.onLoginResult", true).startsWith("pv.onLoginResult(1, 5, 43, Bo, bo@x, "));

        host.call(() -> { bridge().FacebookSignIn(bytes("5")); return null; });
        // For Facebook on this bridge, a cancel also gives 2022 and a login error 2023.
        assertTrue(answered("pv.onLoginResult", false).startsWith("pv.onLoginResult(2022, 5,"));
        FacebookWorld.failNextLogin("network down");
        host.call(() -> { bridge().FacebookSignIn(bytes("5")); return null; });
        assertTrue(answered("pv.onLoginResult", true).startsWith("pv.onLoginResult(2023, 5,"));

        Engine.clear();
        // Sign-out with id 0 must produce no logout callback even after 200 ms of pumping, which
        // the null from the zero-wait await confirms.
        host.call(() -> { bridge().FacebookSignOut(bytes("0")); return null; });
        host.pump(200);
        assertNull(Engine.await("pv.onLogoutResult", 0));
    }

    @Test
    public void twitterSignInReportsIdStrCompletesAPendingOneAndCancels() throws Exception {
        // With no Twitter account set up, sign-in reports 2022 at once through heard, without a
        // screen to answer.
        assertTrue(heard("pv.onLoginResult", () -> bridge().TwitterSignIn(bytes("5"))).startsWith("pv.onLoginResult(2022, 5,"));

        FirebaseAuth.setTwitterAccount("777", "Cy", "cy@x", "http://photo/cy");
        assertEquals("pv.onLoginResult(1, 5, 777, Cy, cy@x, http://photo/cy, )",
                heard("pv.onLoginResult", () -> bridge().TwitterSignIn(bytes("5"))));

        // A second sign-in while the first is still running completes the pending one.
        heard("pv.onLoginResult", () -> { bridge().TwitterSignIn(bytes("5")); bridge().TwitterSignIn(bytes("6")); });
        // Both sign-ins end up reported under the second id 6, so exactly two callbacks start with
        // result 1 and id 6.
        host.pump(300);
        assertTrue(Engine.calls().toString(), Engine.calls().stream().filter(c -> c.startsWith("pv.onLoginResult(1, 6,")).count() == 2);
        assertEquals("pv.onLogoutResult(1, 7)", heard("pv.onLogoutResult", () -> bridge().TwitterSignOut(bytes("7"))));
    }

    @Test
    public void billingConsumesOwnedQueriesAndPurchases() throws Exception {
        // Owned before the start: consumed and reported when the client connects.
        String consumed = Engine.await("pv.onPurchaseProductResult", 0);
        // The receipt is the purchase data and its signature joined by '|'. owned holds the data
        // of the gem1 purchase added in beforeStart.
        assertEquals("pv.onPurchaseProductResult(1, gem1, " + owned + "|" + Store.sign(owned) + ")", consumed);
        assertTrue(Store.owned().isEmpty());

        // ValidateProduct is false before product info has been fetched, true for gem1 afterwards,
        // and false for gem3, which this store never lists.
        assertFalse(host.call(() -> bridge().ValidateProduct(bytes("gem1|1"))));
        String info = heard("pv.onGetProductInfoResult", () -> bridge().GetProductInfo(bytes("gem1,gem2")));
        // The JSON array is cut out of the callback text between the "pv.onGetProductInfoResult(1,
        // " prefix and the closing parenthesis.
        JSONArray items = new JSONArray(info.substring("pv.onGetProductInfoResult(1, ".length(), info.length() - 1));
        assertEquals(2, items.length());
        assertEquals("gem2", items.getJSONObject(1).getString("productId"));
        assertTrue(host.call(() -> bridge().ValidateProduct(bytes("gem1|1"))));
        assertFalse(host.call(() -> bridge().ValidateProduct(bytes("gem3|1"))));

        // An unknown product fails at once with 3002 and an empty receipt, without opening a
        // screen.
        assertEquals("pv.onPurchaseProductResult(3002, gem3, )", heard("pv.onPurchaseProductResult", () -> bridge().PurchaseProduct(bytes("gem3|1|x"))));
        host.call(() -> { bridge().PurchaseProduct(bytes("gem1|1|x")); return null; });
        // The user has not paid yet, so answering the purchase screen still gives 3010.
        assertTrue(answered("pv.onPurchaseProductResult", true).startsWith("pv.onPurchaseProductResult(3010, "));

        Store.userPays(true);
        host.call(() -> { bridge().PurchaseProduct(bytes("gem1|1|x")); return null; });
        // Once paid, the result is 1 with the receipt JSON, and the purchase is consumed, leaving
        // nothing owned.
        assertTrue(answered("pv.onPurchaseProductResult", true).startsWith("pv.onPurchaseProductResult(1, gem1, {"));
        assertTrue(Store.owned().isEmpty());
    }

    @Test
    public void productInfoBeforeTheConnectionIs3002() throws Exception {
        // As before the store has answered the connection.
        ReflectionHelpers.setField(com.jaltara.pv.PVPurchase.getInstance(), "connected", false);
        // With connected forced to false, GetProductInfo answers 3002 with a message instead of
        // querying the store.
        assertEquals("pv.onGetProductInfoResult(3002, Not Ready to Purchase API)",
                heard("pv.onGetProductInfoResult", () -> bridge().GetProductInfo(bytes("gem1"))));
    }

    @Override
    protected void beforeStart() {
        // Products and an owned gem1 are put in the store here, so that they already exist when
        // the billing client first connects.
        Store.addProduct("gem1", "Gem", "$0.99", "One gem");
        Store.addProduct("gem2", "Gems", "$1.99", "Two gems");
        owned = Store.addOwned("gem1");
    }

    private String owned;

    @Test
    public void pushTokenAndMessages() throws Exception {
        String token = heard("pv.onGetPushTokenResult", () -> bridge().MakePushToken(bytes("")));
        // The reported token must equal the one FirebaseInstanceId holds.
        assertEquals("pv.onGetPushTokenResult(" + FirebaseInstanceId.getInstance().getToken() + ")", token);

        Engine.clear();
        FirebaseMessagingService.deliver(activity, "Sale", "Gems half price");
        assertEquals("pv.onOccuredPush(Sale, Gems half price)", Engine.await("pv.onOccuredPush", 1000));
        Engine.clear();
        // A message with neither title nor body must not reach the engine within 300 ms.
        FirebaseMessagingService.deliver(activity, null, null);
        assertNull(Engine.await("pv.onOccuredPush", 300));
    }

    @Test
    public void markApReachesTheTrackerAndCookiesClear() throws Exception {
        // Only entries recorded after this count are compared, so recordings made during start do
        // not matter.
        int before = g7.f_2.recorded().size();
        // Each mark is name|value. level_up reports its value as level, login and sign_up report
        // theirs as method, and the tutorial marks drop theirs.
        for (String mark : new String[]{"level_up|3", "login|google", "sign_up|mail", "tutorial_begin|x", "tutorial_end|x"}) {
            host.call(() -> { bridge().MarkAP(bytes(mark)); return null; });
        }
        List<String> events = g7.f_2.recorded();
        assertEquals(Arrays.asList("Tracker level_up level=3", "Tracker login method=google", "Tracker sign_up method=mail",
                "Tracker tutorial_begin", "Tracker tutorial_end"), events.subList(before, events.size()));

        CookieManager.getInstance().setCookie("http://example.com", "session=1");
        // Unlike NTJPVAccountClearWebCookies on the SR bridge, this call takes no argument.
        host.call(() -> { bridge().ClearWebCookies(); return null; });
        assertFalse(CookieManager.getInstance().hasCookies());
    }
}
