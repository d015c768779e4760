/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: a text-only element of a reply.
 */
package org.ksoap2.serialization;

/** A text value received from the service; toString gives the text ("" for an empty element). */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
