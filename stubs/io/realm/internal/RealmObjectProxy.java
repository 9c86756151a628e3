// Stand-in for Realm (io.realm.internal.RealmObjectProxy): Realm is served, but its native core does
// not load on the JVM. The in-memory stand-in stores plain objects and makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
