/*
 * Checks connectivity and backs up exported files to a folder in the signed-in account's Google
 * Drive. startBackupFile gets the folder through getAppFolder, which finds it in the Drive root or
 * creates it. It then deletes any file in the folder with the same title, copies the local file
 * into new Drive contents and creates a file from them. Each step starts from the success callback
 * of the step before, and only the final createFile has a failure listener.
 */
package com.ellarex.tripexpmanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkUtils {

    /**
     * The backup folder in the account's Drive root, under the name HelpFragment gives users.
     */
    public static final String APP_FOLDER_NAME = "Trip Expense Manager Backup";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also while a network is present but not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Hands the app's backup folder to the listener, creating it first when the root has none.
     */
    public static void getAppFolder(DriveResourceClient client, OnSuccessListener<DriveFolder> listener) {
        client.getRootFolder().addOnSuccessListener(root -> {
            Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, APP_FOLDER_NAME)).build();
            client.queryChildren(root, query).addOnSuccessListener(buffer -> {
                // When several folders share the title, the last one in the query result is used.
                DriveFolder folder = null;
                for (Metadata metadata : buffer)
                    folder = metadata.getDriveId().asDriveFolder();
                // The buffer is released once the folder id has been taken from it.
                buffer.release();

                if (folder != null) {
                    listener.onSuccess(folder);
                } else {
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(APP_FOLDER_NAME).build();
                    // The newly created folder goes to the same listener, so callers follow one
                    // path whether the folder already existed or not.
                    client.createFolder(root, changeSet).addOnSuccessListener(listener);
                }
            });
        });
    }

    /**
     * Uploads getExternalFilesDir("export")/fileName into the backup folder while an account is
     * signed in, replacing the file of the same title. It runs on the calling thread.
     */
    public static void startBackupFile(Context context, String fileName) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        File file = new File(context.getExternalFilesDir("export"), fileName);
        // Nothing happens without a signed-in account or a local export file to send.
        if (account == null || !file.exists())
            return;

        DriveResourceClient client = Drive.getDriveResourceClient(context, account);
        getAppFolder(client, folder -> {
            Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, fileName)).build();
            client.queryChildren(folder, query).addOnSuccessListener(buffer -> {
                // Every file with the same title is deleted, so the folder keeps one copy per file
                // name. These deletes are not waited for before the new file is created.
                for (Metadata metadata : buffer)
                    client.delete(metadata.getDriveId().asDriveFile());
                buffer.release();

                client.createContents().addOnSuccessListener(contents -> {
                    try (InputStream in = new FileInputStream(file)) {
                        OutputStream out = contents.getOutputStream();
                        // Copies the file into the Drive contents 8192 bytes at a time until the
                        // end of the file.
                        byte[] bytes = new byte[8192];
                        int count;
                        while ((count = in.read(bytes)) > 0)
                            out.write(bytes, 0, count);
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                        // A read error stops here, before createFile, so no file is created in
                        // Drive for that attempt.
                        return;
                    }
                    // The Drive file takes the local file name as its title, which the next
                    // backup's query matches on.
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(fileName).build();
                    client.createFile(folder, changeSet, contents)
                            .addOnFailureListener(e -> Crashlytics.logException(e));
                });
            });
        });
    }
}
