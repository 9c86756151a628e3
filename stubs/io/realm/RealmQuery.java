// Stand-in for Realm (io.realm.RealmQuery): Realm is served, but its native core does not load on
// the JVM. Filters the objects of one class in the in-memory Realm by field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final List<E> objects;
    private Predicate<E> filter = e -> true;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> isNotNull(String field) {
        filter = filter.and(e -> value(e, field) != null);
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        filter = filter.and(e -> Objects.equals(value(e, field), value));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (objects) {
            for (E e : objects) {
                if (filter.test(e)) {
                    found.add(e);
                }
            }
        }
        return new RealmResults<>(found);
    }

    private static Object value(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }
}
