// Stand-in for ksoap2-android (org.ksoap2.serialization.KvmSerializable), which Maven Central does
// not serve: an object the envelope writes as an element with one child per indexed property.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info.name (the element name), info.type and optionally info.namespace. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
