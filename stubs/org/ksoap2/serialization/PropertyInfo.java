// Stand-in for ksoap2-android (org.ksoap2.serialization.PropertyInfo), which Maven Central does not
// serve: name, namespace, type and value of one property of a SoapObject or KvmSerializable.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class LONG_CLASS = Long.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;
    public static final Class VECTOR_CLASS = java.util.Vector.class;

    public String name;
    public String namespace;
    public Object type;
    public Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
