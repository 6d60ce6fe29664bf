// Stand-in for the Facebook SDK 3.x UiLifecycleHelper (com.facebook.UiLifecycleHelper, obfuscated
// com.facebook.ag). Written from its caller, privaza.android.login.Login1Activity, which forwards its
// activity's life-cycle calls. The stand-in session (com.facebook.z) never opens, so there is nothing to
// restore, save or resume, and the status callback is never called.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ag {

    public ag(Activity activity, z.g callback) {
    }

    /** onCreate(Bundle) */
    public void a(Bundle savedInstanceState) {
    }

    /** onResume() */
    public void a() {
    }

    /** onPause() */
    public void b() {
    }

    /** onDestroy() */
    public void c() {
    }

    /** onSaveInstanceState(Bundle) */
    public void b(Bundle outState) {
    }

    /** onActivityResult(int, int, Intent) */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
