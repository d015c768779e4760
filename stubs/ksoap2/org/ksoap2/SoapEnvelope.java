/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served by any registry reachable
 * here). Only the members this app uses: the SOAP version constant and the outgoing and incoming
 * bodies.
 */
package org.ksoap2;

/**
 * Holds the body to send and, after a call, the body received. Only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    /** SOAP 1.1, the only version the stand-in transport speaks. */
    public static final int VER11 = 110;

    /** The first element of the reply's Body, as a SoapObject; null until a call succeeds. */
    public Object bodyIn;
    /** The request element to send. */
    public Object bodyOut;
    /** The stand-in writes SOAP 1.1 whatever version is given. */
    public SoapEnvelope(int version) {
    }
}
