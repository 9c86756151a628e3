/*
 * A Vector of TenderType that can be built from a SoapObject and that ksoap2 serializes with one
 * tendertype element per entry.
 */
package com.jalvenix.services;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class VectorTenderType extends Vector<TenderType> implements KvmSerializable {
    public VectorTenderType() {
    }

    public VectorTenderType(SoapObject inObj) {
        if (inObj == null)
            return;
        if (inObj != null) {
            // Each child that is exactly a SoapObject is parsed through the TenderType constructor
            // and other children are dropped, so two tender objects and one text value give a size
            // of 2.
            for (int i = 0; i < inObj.getPropertyCount(); i++) {
                Object j = inObj.getProperty(i);
                if (j != null && j.getClass().equals(SoapObject.class)) {
                    // parsing of internal objects:
                    SoapObject j2 = (SoapObject) inObj.getProperty(i);
                    this.add(new TenderType(j2));
                }
            }
        }
    }

    public Object getProperty(int propertyIndex) {
        return this.get(propertyIndex);
    }

    /**
     * Returns size, so ksoap2 writes every entry and asks getProperty only for indices below it.
     */
    public int getPropertyCount() {
        return this.size();
    }

    public void setProperty(int arg0, Object arg1) {
    }

    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        info.name = "tendertype";
        info.type = TenderType.class;
    }
}
