// Stand-in for the Facebook SDK 3.x Session (com.facebook.Session, obfuscated com.facebook.z). Written
// from its caller, privaza.android.login.Login1Activity. Facebook sign-in is an outside service this
// machine cannot reach, so no session is ever opened: there is never an active session.
package com.facebook;

public class z {

    /** Session.StatusCallback: told of session state changes (none happen here). */
    public interface g {
        void a(z session, ac state, Exception exception);
    }

    /** getActiveSession(): there is none. */
    public static z i() {
        return null;
    }

    /** closeAndClearTokenInformation(): a session that never opened holds no token. */
    public void h() {
    }
}
