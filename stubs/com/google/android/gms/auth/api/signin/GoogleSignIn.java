// Stand-in for Play services' GoogleSignIn: reads the account from the sign-in screen's result and remembers it in its own preferences file.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /**
     * Extras of the sign-in screen's result; they are also the keys of the preferences file.
     */
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO_URL = "photo_url";

    private static final String PREFERENCES_NAME = "google_sign_in_standin";

    /**
     * The result intent carries no Context, so the one of the last getClient call is used to
     * remember the account.
     */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    /**
     * A result without an email (or no result) fails; otherwise the account is remembered.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty())
            return Tasks.forException(new Exception("The sign-in result holds no account"));

        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_DISPLAY_NAME),
                email, data.getStringExtra(EXTRA_PHOTO_URL));
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_DISPLAY_NAME, account.getDisplayName())
                .putString(EXTRA_EMAIL, email)
                .putString(EXTRA_PHOTO_URL, data.getStringExtra(EXTRA_PHOTO_URL))
                .apply();
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String email = sp.getString(EXTRA_EMAIL, null);
        if (email == null)
            return null;
        return new GoogleSignInAccount(sp.getString(EXTRA_DISPLAY_NAME, null), email,
                sp.getString(EXTRA_PHOTO_URL, null));
    }

    static void forgetAccount(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
