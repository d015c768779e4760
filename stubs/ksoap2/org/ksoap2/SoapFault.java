/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault: thrown by the stand-in transport when the reply
 * is a SOAP Fault.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault received from the service; the message is its faultstring. */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
