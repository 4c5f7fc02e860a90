/*
 * Stand-in for the Facebook SDK's LoginManager: a login starts the Facebook sign-in page for a result from
 * the fragment given (an Intent with action ACTION_LOGIN and the read permissions asked for in the extra
 * "permissions", request code REQUEST_CODE). The page answers RESULT_OK with the account the person signed
 * in with as String extras ("id", "name", "email", "gender", "is_verified", ...); that result makes the
 * current AccessToken and Profile and calls onSuccess. RESULT_CANCELED calls onCancel; any other result,
 * or one without an "id", calls onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** The SDK's request code for a login. */
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                Bundle account = data == null ? null : data.getExtras();
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || account == null || TextUtils.isEmpty(account.getString("id"))) {
                    callback.onError(new FacebookException("Login failed: the result holds no account"));
                } else {
                    AccessToken accessToken = new AccessToken(account);
                    AccessToken.setCurrentAccessToken(accessToken);
                    Profile.setCurrentProfile(new Profile(account.getString("id"), account.getString("name")));
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
