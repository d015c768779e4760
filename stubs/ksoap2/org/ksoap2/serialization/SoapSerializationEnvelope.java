/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: an envelope whose
 * outgoing body is a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** Envelope carrying a SoapObject request; bodyIn holds the reply after the transport's call. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Sets the request element to send. */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
