package nic.ap.epds.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls the ePDS SOAP service. Each method sends one request element named after the operation,
 * with its arguments as child elements arg0, arg1, ... in the order passed, and returns the reply
 * element (envelope.bodyIn) whose properties the screens read. Any failure (no server, a SOAP
 * fault, an HTTP error) returns null.
 * <p>
 * The service address is the system property "epds.service.url", by default
 * http://localhost:8089/epds.
 */
public class WebService {

    private static final String NAMESPACE = "http://service.epds.ap/";
    private static final String DEFAULT_URL = "http://localhost:8089/epds";
    private static final int TIMEOUT_MS = 30000;

    /** Reply text "100_distcode" when the card holds a member with this UID, else "101". */
    public static SoapObject checkCardandUID(String rcNumber, String uid) {
        return call("checkCardandUID", rcNumber, uid);
    }

    /** Card header, members (with status) and family photo. */
    public SoapObject getSearchCardDetails(String rcNumber) {
        return call("getSearchCardDetails", rcNumber);
    }

    /** The month's entitlement: card details, commodities, then the active members. */
    public SoapObject getRationCardDetails(String rcNumber) {
        return call("getRationCardDetails", rcNumber);
    }

    /** Card location details and every member, with respMessage "Valid". */
    public SoapObject getMembersforModification(String rcNumber) {
        return call("getMembersforModification", rcNumber);
    }

    /** Card location details and the active members, with respMessage "Valid". */
    public SoapObject getMembersforRemoval(String rcNumber) {
        return call("getMembersforRemoval", rcNumber);
    }

    /** One text property holding the State Data Hub record of the UID as XML. */
    public SoapObject getSRDHData(String uid, String requester) {
        return call("getSRDHData", uid, requester);
    }

    /** Reply text "100" when no card holds the UID, else the number of the card holding it. */
    public SoapObject checkforMigration(String uid) {
        return call("checkforMigration", uid);
    }

    /** Posts an addition ("epdsapp"-separated fields) with Base64 photo and proof images. */
    public SoapObject postMemberAddition(String data, String photo, String doc) {
        return call("postMemberAddition", data, photo, doc);
    }

    /** Posts a removal with the member's Base64 UID image and proof document. */
    public SoapObject postMemberRemoval(String data, String uidImage, String doc) {
        return call("postMemberRemoval", data, uidImage, doc);
    }

    /** Posts a modification; doc is null when no proof image is sent. */
    public SoapObject postMemberModification(String data, String uidImage, String doc) {
        return call("postMemberModification", data, uidImage, doc);
    }

    /** Posts an address change with its Base64 proof document. */
    public SoapObject postAddressChange(String data, String doc) {
        return call("postAddressChange", data, doc);
    }

    /** The card's women eligible for Deepam, or one messageResponse saying why none is. */
    public SoapObject getFemaleDetails(String rcNumber) {
        return call("getFemaleDetails", rcNumber);
    }

    /** Gas agencies (cname, gas_id) of a company in a district, then a closing entry. */
    public SoapObject getAgencyDetails(String distCode, String companyCode) {
        return call("getAgencyDetails", distCode, companyCode);
    }

    /** Registers a Deepam application; the reply's resp_msg is shown as is. */
    public SoapObject postDeepamDetails(String rcNumber, String uid, String name, String age, String address,
                                        String doorNo, String village, String careOf, String phone,
                                        String distCode, String mandalCode, String gasId) {
        return call("postDeepamDetails", rcNumber, uid, name, age, address, doorNo, village, careOf, phone,
                distCode, mandalCode, gasId);
    }

    /** The card's Deepam registrations. */
    public SoapObject getDeepamStatus(String rcNumber) {
        return call("getDeepamStatus", rcNumber);
    }

    /** Posts a grievance; respCode "100" stored, "102" unknown card. */
    public SoapObject postGrievance(String rcNumber, String remarks, String phone, String subject, String name,
                                    String distCode) {
        return call("postGrievance", rcNumber, remarks, phone, subject, name, distCode);
    }

    /** respCode "100" when a grievance of the card is pending. */
    public SoapObject getGrievanceStatus(String rcNumber) {
        return call("getGrievanceStatus", rcNumber);
    }

    /** One text property per application reference number of the card. */
    public SoapObject checkAppStatus(String rcNumber) {
        return call("checkAppStatus", rcNumber);
    }

    /** Details of the application distcode + "mob" + refno. */
    public SoapObject getAppStatusDetails(String applicationId) {
        return call("getAppStatusDetails", applicationId);
    }

    /** Sends one operation and returns the reply element, or null on any failure. */
    private static SoapObject call(String operation, String... args) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, operation);
            for (int i = 0; i < args.length; i++) {
                request.addProperty("arg" + i, args[i]);
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(System.getProperty("epds.service.url", DEFAULT_URL),
                    TIMEOUT_MS);
            transport.call(NAMESPACE + operation, envelope);
            return (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
