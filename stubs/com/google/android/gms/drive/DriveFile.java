// Stand-in for Play services' DriveFile: a file on disk.
package com.google.android.gms.drive;

import java.io.File;

public class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 1;

    DriveFile(File file) {
        super(file);
    }
}
