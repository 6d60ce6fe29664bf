// Stand-in for the Facebook SDK 3.x com.facebook.widget.LoginButton. Written from its caller,
// privaza.android.login.Login1Activity. Facebook sign-in is an outside service this machine cannot
// reach: this is a plain button that shows the SDK's caption and runs the click listener it is given;
// no session opens, so no user is ever fetched and the user-info callback is never called.
package com.facebook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.c.e;

import java.util.List;

public class LoginButton extends Button {

    /** UserInfoChangedCallback */
    public interface f {
        /** onUserInfoFetched(GraphUser) */
        void a(e user);
    }

    /** Inflated from a layout; shows the SDK's caption unless the layout gives a text. */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
    }

    /** The permissions a sign-in would ask for; no sign-in happens here. */
    public void setReadPermissions(List<String> permissions) {
    }

    /** No session opens, so no user is fetched and the callback is never called. */
    public void setUserInfoChangedCallback(f callback) {
    }
}
