// Stand-in for firebase-database (com.google.firebase.database.DatabaseReference), which Maven
// Central does not serve: a path in the in-memory FirebaseDatabase.
package com.google.firebase.database;

import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {
    private static final AtomicLong pushCount = new AtomicLong();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(String.format("-%016x%04x", System.currentTimeMillis(), pushCount.incrementAndGet() & 0xFFFF));
    }

    public void setValue(Object value) {
        database.values.put(path, value);
    }

}
