// Stand-in for the Facebook SDK 3.x SessionState (com.facebook.SessionState, obfuscated com.facebook.ac).
// Written from its caller, privaza.android.login.Login1Activity, which uses it only as a parameter type
// of the session callback; the stand-in session never changes state, so no state is named.
package com.facebook;

public enum ac {
}
