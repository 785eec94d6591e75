// Stand-in for Play services' GoogleSignInClient: the intent for the sign-in screen, and sign-out forgetting the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /**
     * No sign-in screen is installed here; whoever answers this action returns the account in the
     * extras named by GoogleSignIn.EXTRA_DISPLAY_NAME, EXTRA_EMAIL and EXTRA_PHOTO_URL.
     */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";
    /**
     * String list extra of the sign-in intent: the scopes the options ask for.
     */
    public static final String EXTRA_SCOPES = "scopes";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putStringArrayListExtra(EXTRA_SCOPES, options.scopes);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount(context);
        return Tasks.forResult(null);
    }
}
