/*
 * Working replacement for a Realtime Database node: reads <firebase.local.dir>/<path>.json.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DatabaseReference {
    private static final Executor READER = Executors.newCachedThreadPool();

    private final File root;
    private final String path;

    DatabaseReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(root, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the node once on a worker thread and reports it on the main thread: onDataChange with
     * the parsed JSON (maps, lists, strings, numbers), or onCancelled when there is no such node.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Task<Object> read = Tasks.call(READER, () -> {
            File file = root == null ? null : new File(root, path + ".json");
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException("No node at " + path);
            }
            return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Object.class);
        });
        read.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onDataChange(new DataSnapshot(task.getResult()));
            } else {
                listener.onCancelled(new DatabaseError(task.getException().getMessage()));
            }
        });
        return listener;
    }
}
