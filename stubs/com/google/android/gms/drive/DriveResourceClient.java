// Stand-in for Play services' DriveResourceClient: keeps files and folders for real under one directory; each task is complete when returned.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A title is a file name on disk, so creating a second item with the title of an existing one
 * fails.
 */
public class DriveResourceClient {

    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        root.mkdirs();
        if (!root.isDirectory())
            return Tasks.forException(new IOException("Cannot create " + root));
        return Tasks.forResult(new DriveFolder(root));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        File dir = new File(parent.file, changeSet.title);
        if (!dir.mkdir())
            return Tasks.forException(new IOException("Cannot create " + dir));
        return Tasks.forResult(new DriveFolder(dir));
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        File file = new File(parent.file, changeSet.title);
        try {
            Files.write(file.toPath(), contents.outputStream.toByteArray(), StandardOpenOption.CREATE_NEW);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveFile(file));
    }

    /**
     * Children in the order of their titles.
     */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        File[] children = folder.file.listFiles();
        if (children == null)
            return Tasks.forException(new IOException("Cannot list " + folder.file));
        Arrays.sort(children);
        ArrayList<Metadata> list = new ArrayList<>();
        for (File child : children) {
            Metadata metadata = new Metadata(child);
            if (query.matches(metadata))
                list.add(metadata);
        }
        return Tasks.forResult(new MetadataBuffer(list));
    }

    /**
     * Only MODE_READ_ONLY is kept here: the contents read the file.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        // Play services also accepts MODE_WRITE_ONLY and MODE_READ_WRITE, but here any mode other
        // than MODE_READ_ONLY gives a failed task.
        if (mode != DriveFile.MODE_READ_ONLY)
            return Tasks.forException(new UnsupportedOperationException("Only MODE_READ_ONLY"));
        try {
            return Tasks.forResult(new DriveContents(new FileInputStream(file.file)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete(DriveResource resource) {
        // File.delete refuses a folder that still has children, so this task fails where Play
        // services would also delete the folder's descendants.
        if (!resource.file.delete())
            return Tasks.forException(new IOException("Cannot delete " + resource.file));
        return Tasks.forResult(null);
    }
}
