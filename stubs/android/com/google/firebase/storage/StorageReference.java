// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written from this project's callers.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object of the storage: a file.
 */
public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public UploadTask putBytes(byte[] bytes) {
        return put(new ByteArrayInputStream(bytes));
    }

    /**
     * Stores a copy of the file at a file: Uri.
     */
    public UploadTask putFile(Uri uri) {
        try {
            return put(new FileInputStream(uri.getPath()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    private UploadTask put(InputStream content) {
        file.getParentFile().mkdirs();
        try (InputStream input = content; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /**
     * A file: URL that reads the object back (with URLConnection, Glide or Picasso).
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.fromFile(file));
    }
}
