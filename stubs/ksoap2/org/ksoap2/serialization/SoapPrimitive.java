/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: a text-only element of a reply.
 */
package org.ksoap2.serialization;

/** A text value received from the service; toString gives the text ("" for an empty element). */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
