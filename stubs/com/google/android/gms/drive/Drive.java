// Stand-in for Play services' Drive: a client over a folder on this machine, one subfolder per account email.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    /**
     * The folder is the system property "drive.standin.dir", else drive-standin in java.io.tmpdir.
     */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        String dir = System.getProperty("drive.standin.dir");
        File base = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "drive-standin");
        return new DriveResourceClient(new File(base, account.getEmail()));
    }
}
