// Stand-in for the Firebase Realtime Database (not served here): a path in the in-process store.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public DatabaseReference push() {
        return new DatabaseReference(database, path + "/" + System.currentTimeMillis() + "-" + UUID.randomUUID());
    }

    /**
     * Reads at call time and never calls onCancelled, unlike Firebase, which reports refused reads
     * there.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.gson, database.read(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
