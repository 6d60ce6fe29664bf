// Stand-in for the Facebook SDK 3.x GraphUser (com.facebook.model.GraphUser, obfuscated
// com.facebook.c.e). Written from its caller, privaza.android.login.Login1Activity. The stand-in session
// never opens, so no user is ever fetched and nothing implements this.
package com.facebook.c;

import java.util.Map;

public interface e {

    /** getName() */
    String d();

    /** getId() */
    String a();

    /** asMap(): the user's fields by name, e.g. "email". */
    Map<String, Object> b();
}
