/*
 * Working replacement for Firebase Storage's reference: a file under the firebase.local.dir folder.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StorageReference {
    private static final Executor READER = Executors.newCachedThreadPool();

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(file == null ? null : new File(file, path));
    }

    /**
     * Reads the object on a worker thread. The task fails when the object does not exist or is
     * larger than maxDownloadSizeBytes; its listeners run on the main thread.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return Tasks.call(READER, () -> {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + file);
            }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + file);
            }
            return Files.readAllBytes(file.toPath());
        });
    }
}
