// Stand-in for Realm (io.realm.RealmObject): Realm is served, but its native core does not load on
// the JVM. Base of the objects the in-memory Realm stand-in stores.
package io.realm;

public abstract class RealmObject {
}
