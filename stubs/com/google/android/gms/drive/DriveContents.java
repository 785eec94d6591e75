// Stand-in for Play services' DriveContents: bytes written for a new file, or the stream of an opened one.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final InputStream inputStream;
    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    DriveContents(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
