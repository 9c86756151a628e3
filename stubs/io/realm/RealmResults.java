// Stand-in for Realm (io.realm.RealmResults): Realm is served, but its native core does not load on
// the JVM. The objects a query of the in-memory Realm found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(List<E> found) {
        super(found);
    }
}
