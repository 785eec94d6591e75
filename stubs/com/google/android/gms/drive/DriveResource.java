// Stand-in for Play services' DriveResource: a file or folder of the stand-in's Drive folder on disk.
package com.google.android.gms.drive;

import java.io.File;

public abstract class DriveResource {

    final File file;

    DriveResource(File file) {
        this.file = file;
    }
}
