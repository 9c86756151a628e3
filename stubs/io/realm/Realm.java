// Stand-in for Realm (io.realm.Realm): Realm is served, but its native core does not load on the
// JVM. One default database held in memory for the life of the process, with only the members the
// SDK calls.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm DEFAULT = new Realm();
    private static boolean initialised;

    private final Map<Class<?>, List<Object>> tables = new ConcurrentHashMap<>();

    public static synchronized void init(Context context) {
        initialised = true;
    }

    public static synchronized Realm getDefaultInstance() {
        if (!initialised) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return DEFAULT;
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> table(Class<E> clazz) {
        return (List<E>) tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(table(clazz));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            List<E> table = table(clazz);
            synchronized (table) {
                table.add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E e : objects) {
            copies.add(e);
        }
        return copies;
    }

    /** The one in-memory database stays for the life of the process: closing an instance frees nothing. */
    public void close() {
    }

    /** Runs the transaction; only one runs at a time. */
    public void executeTransaction(Transaction transaction) {
        synchronized (this) {
            transaction.execute(this);
        }
    }
}
