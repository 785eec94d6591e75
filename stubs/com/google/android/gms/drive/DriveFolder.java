// Stand-in for Play services' DriveFolder: a directory on disk.
package com.google.android.gms.drive;

import java.io.File;

public class DriveFolder extends DriveResource {

    DriveFolder(File file) {
        super(file);
    }
}
