/*
 * Robolectric tests of the SR bridge's Google Play and Facebook sign-in, sign-out, invite and
 * share calls. Each call that opens a screen is finished through answered. That helper answers the
 * screen, awaits the callback and checks that no other wrapper reported a result for it. Result
 * codes are checked per case: 1 for success, 2022 for cancel and some failures, 2023 for a failed
 * Google sign-in, and 8002 and 8006 for invite and share. Google sign-in through the newer bridge
 * is checked to use the same screen.
 */
package com.jaltara.prd_sr;

import com.facebook.FacebookWorld;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.jaltara.engine.Engine;
import com.jaltara.rann.Started;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Started {
    private MainActivity.SRJNIMethod bridge() {
        return (MainActivity.SRJNIMethod) jni;
    }

    /**
     * Lets the screen open and answers it with ok or cancel, then waits up to 2000 ms for the
     * callback. The extra 300 ms gives any other wrapper time to report before the check. Clearing
     * at the end hands the next step a clean record.
     */
    private String answered(String callPrefix, boolean ok) throws Exception {
        host.pump(200);
        assertTrue(host.answer(ok));
        String result = Engine.await(callPrefix, 2000);
        host.pump(300);
        // Only the wrapper whose screen it was hears the answer.
        assertEquals(Collections.singletonList(result), Engine.calls().stream().filter(c -> c.contains("Result(")).collect(Collectors.toList()));
        Engine.clear();
        return result;
    }

    @Test
    public void googlePlaySignInAndOut() throws Exception {
        SignInActivity.setAccount("1001", "ann@example.com", "Ann", "http://photo/ann", "token-ann");
        host.call(() -> { bridge().NTJPVSNSGooglePlaySignIn(bytes("7")); return null; });
        assertEquals(9001, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        // This callback has one more field than the pv. one in NewBridgeTest: an empty value sits
        // between the second email and the photo URL.
        assertEquals("onLoginResult(1, 7, ann@example.com, Ann, ann@example.com, , http://photo/ann, )", answered("onLoginResult", true));

        host.call(() -> { bridge().NTJPVSNSGooglePlaySignIn(bytes("7")); return null; });
        // Cancelling the screen gives 2022 with the caller's id 7.
        assertTrue(answered("onLoginResult", false).startsWith("onLoginResult(2022, 7,"));

        SignInActivity.failNextSignIn(7);
        host.call(() -> { bridge().NTJPVSNSGooglePlaySignIn(bytes("7")); return null; });
        // failNextSignIn makes the next confirmed sign-in fail, which reports 2023.
        assertTrue(answered("onLoginResult", true).startsWith("onLoginResult(2023, 7,"));

        host.call(() -> { bridge().NTJPVSNSGooglePlaySignOut(bytes("8")); return null; });
        // Sign-out needs no screen and reports 1 with its own id 8.
        assertEquals("onLogoutResult(1, 8)", Engine.await("onLogoutResult", 2000));

        // The newer bridge's sign-in opens the same screen, under the same request code.
        Engine.clear();
        host.call(() -> { bridge().GoogleSignIn(bytes("31")); return null; });
        // The result carries the pv. prefix and the new caller id 31.
        assertTrue(answered("pv.onLoginResult", true).startsWith("pv.onLoginResult(1, 31, ann@example.com,"));
    }

    @Test
    public void facebookLoginDeclinedReadPermissionGives2022AndTheNextLoginAsksAgain() throws Exception {
        FacebookWorld.signIn("42", "Ann", "ann@x", "tok1", "public_profile", "email");
        host.call(() -> { bridge().NTJPVSNSFacebookLogin(bytes("7|1")); return null; });
        // user_friends declined on the screen: the login ends, the screen does not show again.
        assertTrue(answered("onLoginResult", true).startsWith("onLoginResult(2022, 7,"));
        // No second activity was started to ask for the declined permission.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());

        // Granting user_friends as well lets the next login with the same argument succeed.
        FacebookWorld.signIn("42", "Ann", "ann@x", "tok1", "public_profile", "email", "user_friends");
        host.call(() -> { bridge().NTJPVSNSFacebookLogin(bytes("7|1")); return null; });
        String login = answered("onLoginResult", true);
        // Success reports the id, name, email and token, followed by a field that starts with a
        // JSON object.
        assertTrue(login, login.startsWith("onLoginResult(1, 7, 42, Ann, ann@x, tok1, {"));

        host.call(() -> { bridge().NTJPVSNSFacebookLogout(bytes("8")); return null; });
        assertEquals("onLogoutResult(1, 8)", Engine.await("onLogoutResult", 2000));
    }

    @Test
    public void facebookLoginCancelAndErrorGive2022() throws Exception {
        FacebookWorld.signIn("42", "Ann", "ann@x", "tok1", "public_profile", "email", "user_friends");
        host.call(() -> { bridge().NTJPVSNSFacebookLogin(bytes("7|1")); return null; });
        // For Facebook, both a cancelled screen and a login error give 2022, unlike Google, where
        // a failure gives 2023.
        assertTrue(answered("onLoginResult", false).startsWith("onLoginResult(2022, 7,"));
        FacebookWorld.failNextLogin("network down");
        host.call(() -> { bridge().NTJPVSNSFacebookLogin(bytes("7|1")); return null; });
        assertTrue(answered("onLoginResult", true).startsWith("onLoginResult(2022, 7,"));
    }

    @Test
    public void facebookInviteAndShare() throws Exception {
        FacebookWorld.signIn("42", "Ann", "ann@x", "tok1", "public_profile", "email", "user_friends");
        host.call(() -> { bridge().NTJPVSNSFacebookInvite(bytes("9|msg|a,b")); return null; });
        String invite = answered("onInviteResult", true);
        // An invite reports a numeric request id and the recipient list a,b as it was passed.
        assertTrue(invite, invite.matches("onInviteResult\\(1, 9, \\d+, a,b, \\)"));
        host.call(() -> { bridge().NTJPVSNSFacebookInvite(bytes("9|msg|a,b")); return null; });
        // A cancelled invite gives 8002 with its three text fields empty.
        assertEquals("onInviteResult(8002, 9, , , )", answered("onInviteResult", false));

        host.call(() -> { bridge().NTJPVSNSFacebookShare(bytes("http://x|#tag|10")); return null; });
        // With no share screen available, sharing fails at once with 8006. No screen is answered,
        // so the record is cleared by hand.
        assertEquals("onShareResult(8006, 10, , cannot show share dialog)", Engine.await("onShareResult", 2000));
        Engine.clear();
        FacebookWorld.setShareScreen(true);
        host.call(() -> { bridge().NTJPVSNSFacebookShare(bytes("http://x|#tag|10")); return null; });
        String share = answered("onShareResult", true);
        // The post id is the signed-in user's id 42, an underscore and digits.
        assertTrue(share, share.matches("onShareResult\\(1, 10, 42_\\d+, share success\\)"));
    }
}
