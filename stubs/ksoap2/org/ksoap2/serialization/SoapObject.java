/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: an element with named properties
 * kept in order, used both for requests and for replies.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A named element whose children (properties) keep their order. A property is a nested
 * SoapObject, a SoapPrimitive (reply text) or any value added by the caller (request text).
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Appends a property; a null value is sent as a nil element. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** The property at index; throws IndexOutOfBoundsException outside 0..count-1. */
    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The name of the property at index. */
    public String getPropertyName(int index) {
        return names.get(index);
    }

    /** The first property with this name; throws RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** For example {@code return{respCode=100; }}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
