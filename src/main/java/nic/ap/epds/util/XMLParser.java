/*
 * Parses XML strings from web-service responses into DOM documents, and reads text and "void"
 * entries out of them. It also turns ksoap2 results into a name-to-id map, decodes Base64 text
 * into a Bitmap, and converts display names into numeric code strings. getValue, getData and
 * getDOMElements all start by calling getDomElement and treat its null result as a failed parse.
 * The district helpers form a chain: getDistcode turns a name into a three-digit code,
 * getNewDistCode turns that into 1 to 13, and getOriginalDistCode turns it back. The class has no
 * fields, so calls share no state and can come in any order.
 */
package nic.ap.epds.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


public class XMLParser {
    // constructor
    public XMLParser() {

    }

    /**
     * Getting XML DOM element
     **/
    public Document getDomElement(String xml) {
        // Stays null unless parsing succeeds, so every failure path below returns null.
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            try {
                // An IOException is only printed and execution falls through to return the
                // still-null doc; the configuration and SAX failures below are logged and return
                // null as well.
                doc = db.parse(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return doc;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return doc;
        }

        return doc;
    }

    /**
     * Getting the text of the first child element with the given tag name
     *
     * @param item parent element
     * @param str  tag name
     */
    public String getValue(Element item, String str) {

        // getElementsByTagName searches all descendants in document order, not just direct
        // children, and item(0) is null when nothing matches, which getElementValue turns into "".
        NodeList n = item.getElementsByTagName(str);
        return this.getElementValue(n.item(0));
    }

    /**
     * Returns the first direct child of type TEXT_NODE and skips element and comment children, so
     * for <a><b/>x</a> it returns "x". If the text is split by a child element, only the first
     * piece comes back, and CDATA-only content yields "" because its node type differs.
     */
    public final String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child
                        .getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    public final String getData(String response) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        doc = this.getDomElement(response);
        if (doc == null) {
            return null;
        }
        // Only the document's top-level children are scanned, which in a well-formed document
        // holds a single root element, so nested "void" elements are not visited here.
        NodeList nl = doc.getChildNodes();
        System.out.println("-- nl.getLength()  -----" + nl.getLength());
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element el = (Element) nl.item(i);
                    if (el.getNodeName().contains("void")) {
                        // If the matching element has no abhID descendant, item(0) is null and the
                        // NullPointerException is not caught, so it reaches the caller.
                        String abhID = el.getElementsByTagName("abhID").item(0).getTextContent();
                        System.out.println("-- abhID  -----" + abhID);
                    }
                }
            }
        }
        // Reached whenever parsing succeeded, whether or not any abhID was found.
        return "SUCCESS";

    }

    public Map<String, String> getDOMElements(String response) {
        // maps the first attribute of each void element to the text of its string child
        Map<String, String> map = null;
        try {
            // A null response returns null, while a response with no void elements returns an
            // empty map.
            if (response != null) {
                map = new HashMap<String, String>();
                // If parsing fails, doc is null and the next line throws, which the catch below
                // turns into a null result.
                Document doc = getDomElement(response);
                NodeList nl = doc.getElementsByTagName("void");
                if (nl != null && nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            Element el = (Element) nl.item(i);
                            if (el.getNodeName().contains("void")) {
                                // For <void property="x"><string>y</string></void> this stores x
                                // to y. A void with no attributes or no string descendant throws
                                // and discards the whole map, and a repeated key keeps the last
                                // value.
                                map.put(el.getAttributes().item(0).getTextContent(), el.getElementsByTagName("string").item(0).getTextContent());
                            }
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure discards the partly filled map, so callers see either a complete map or
            // null.
            return null;
        }
        return map;
    }

    public Bitmap getImage(String basefile) {
        //method to convert base 64 to image
        byte[] decodedString = null;
        Bitmap b = null;
        try {
            decodedString = Base64.decode(basefile, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a supported image format, so b
            // can be null even for valid Base64.
            b = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
        } catch (IllegalArgumentException ex) {
            // invalid Base64 input yields no image
        }

        return b;
    }

    /**
     * Matches whole strings ignoring case, so "grand son" gives "34" but "GRANDSON" falls through
     * to "51". Any unmatched value, including "", also gives "51", and a null argument throws.
     */
    public String getRelationCodes(String relation) {
        String relationID = "";
        if (relation.equalsIgnoreCase("SON")) {
            relationID = "8";

        } else if (relation.equalsIgnoreCase("DAUGHTER")) {
            relationID = "9";

        } else if (relation.equalsIgnoreCase("SISTER")) {
            relationID = "2";

        } else if (relation.equalsIgnoreCase("BROTHER")) {
            relationID = "3";


        } else if (relation.equalsIgnoreCase("FATHER")) {
            relationID = "5";

        } else if (relation.equalsIgnoreCase("MOTHER")) {
            relationID = "4";

        } else if (relation.equalsIgnoreCase("WIFE")) {
            relationID = "6";

        } else if (relation.equalsIgnoreCase("HUSBAND")) {
            relationID = "7";
        } else if (relation.equalsIgnoreCase("GRAND SON")) {
            relationID = "34";
        } else if (relation.equalsIgnoreCase("GRAND DAUGHTER")) {
            relationID = "33";
        } else if (relation.equalsIgnoreCase("SELF")) {
            relationID = "52";
        } else if (relation.equalsIgnoreCase("DAUGHTER IN LAW")) {
            relationID = "35";
        } else if (relation.equalsIgnoreCase("BROTHERS WIFE")) {
            relationID = "11";
        } else if (relation.equalsIgnoreCase("SON IN LAW")) {
            relationID = "49";
        } else {
            relationID = "51";
        }
        return relationID;
    }

    public Map<String, String> getAgencyList(SoapObject result) {
        // maps each agency's cname to its gas_id
        Map<String, String> agencymap = null;
        try {
            if (result != null) {
                agencymap = new HashMap<String, String>();

                // The bound is one less than the property count, so the last property is never
                // read; with 5 properties only indices 0 to 3 are visited.
                for (int i = 0; i < (result.getPropertyCount() - 1); i++) {
                    // A property that is not a SoapObject throws ClassCastException, which the
                    // catch turns into a null result for the whole list.
                    SoapObject agency = (SoapObject) result.getProperty(i);

                    String gasagencyName = "NA";
                    String Agencycode = "NA";

                    if (agency.getProperty("cname") == null) {
                        gasagencyName = "NA";
                    } else {
                        gasagencyName = (agency.getProperty("cname").toString());
                    }

                    if (agency.getProperty("gas_id") == null) {
                        Agencycode = "NA";
                    } else {
                        Agencycode = agency.getProperty("gas_id").toString();
                    }
                    // A repeated cname overwrites the earlier gas_id, and all agencies without a
                    // cname share the single key "NA".
                    agencymap.put(gasagencyName, Agencycode);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return agencymap;
    }

    /**
     * Matches the name ignoring case and returns "" for any name not listed; a null name throws.
     */
    public String getDistcode(String districtName) {
        String distcode = "";
         if (districtName.equalsIgnoreCase("SRIKAKULAM")) {
            distcode = "542";
        }else if (districtName.equalsIgnoreCase("VIJAYANAGARAM")) {
            distcode = "543";
        }else if (districtName.equalsIgnoreCase("VISHAKAPATNAM")) {
            distcode = "544";
        }else if (districtName.equalsIgnoreCase("EAST GODAVARI")) {
            distcode = "545";
        }else if (districtName.equalsIgnoreCase("WEST GODAVARI")) {
            distcode = "546";
        }else if (districtName.equalsIgnoreCase("KRISHNA")) {
            distcode = "547";
        }else if (districtName.equalsIgnoreCase("GUNTUR")) {
            distcode = "548";
        }else if (districtName.equalsIgnoreCase("PRAKASAM")) {
            distcode = "549";
        }else if (districtName.equalsIgnoreCase("NELLORE")) {
            distcode = "550";
        }else if (districtName.equalsIgnoreCase("CHITTOOR")) {
            // CHITTOOR maps to 554 although it is listed before KADAPA (551), so codes do not
            // follow list order; getNewDistCode and getOriginalDistCode depend on exactly these
            // pairs.
            distcode = "554";
        }else if (districtName.equalsIgnoreCase("KADAPA")) {
            distcode = "551";
        }else if (districtName.equalsIgnoreCase("ANANTAPUR")) {
            distcode = "553";
        }else if (districtName.equalsIgnoreCase("KURNOOL")) {
            distcode = "552";
        }
        return distcode;
    }

    /**
     * Maps each code from getDistcode to 1 to 13 in the order of that list, so "554" gives "10"
     * and "551" gives "11"; any other input gives "".
     */
    public String getNewDistCode(String districtcode) {
        String distcode = "";
        if (districtcode.equalsIgnoreCase("542")) {
            distcode = "1";
        }else if (districtcode.equalsIgnoreCase("543")) {
            distcode = "2";
        }else if (districtcode.equalsIgnoreCase("544")) {
            distcode = "3";
        }else if (districtcode.equalsIgnoreCase("545")) {
            distcode = "4";
        }else if (districtcode.equalsIgnoreCase("546")) {
            distcode = "5";
        }else if (districtcode.equalsIgnoreCase("547")) {
            distcode = "6";
        }else if (districtcode.equalsIgnoreCase("548")) {
            distcode = "7";
        }else if (districtcode.equalsIgnoreCase("549")) {
            distcode = "8";
        }else if (districtcode.equalsIgnoreCase("550")) {
            distcode = "9";
        }else if (districtcode.equalsIgnoreCase("554")) {
            distcode = "10";
        }else if (districtcode.equalsIgnoreCase("551")) {
            distcode = "11";
        }else if (districtcode.equalsIgnoreCase("553")) {
            distcode = "12";
        }else if (districtcode.equalsIgnoreCase("552")) {
            distcode = "13";
        }


        return distcode;
    }
    /**
     * Reverses getNewDistCode and also accepts "01" to "09", so "10" and "010" differ: "10" gives
     * "554" while "010" gives "". Traced round trip: CHITTOOR to 554 to 10 to 554.
     */
    public String getOriginalDistCode(String districtcode) {
        String distcode = "";
        if (districtcode.equalsIgnoreCase("1")||districtcode.equalsIgnoreCase("01")) {
            distcode = "542";
        }else if (districtcode.equalsIgnoreCase("2")||districtcode.equalsIgnoreCase("02")) {
            distcode = "543";
        }else if (districtcode.equalsIgnoreCase("3")||districtcode.equalsIgnoreCase("03")) {
            distcode = "544";
        }else if (districtcode.equalsIgnoreCase("4")||districtcode.equalsIgnoreCase("04")) {
            distcode = "545";
        }else if (districtcode.equalsIgnoreCase("5")||districtcode.equalsIgnoreCase("05")) {
            distcode = "546";
        }else if (districtcode.equalsIgnoreCase("6")||districtcode.equalsIgnoreCase("06")) {
            distcode = "547";
        }else if (districtcode.equalsIgnoreCase("7")||districtcode.equalsIgnoreCase("07")) {
            distcode = "548";
        }else if (districtcode.equalsIgnoreCase("8")||districtcode.equalsIgnoreCase("08")) {
            distcode = "549";
        }else if (districtcode.equalsIgnoreCase("9")||districtcode.equalsIgnoreCase("09")) {
            distcode = "550";
        }else if (districtcode.equalsIgnoreCase("10")) {
            distcode = "554";
        }else if (districtcode.equalsIgnoreCase("11")) {
            distcode = "551";
        }else if (districtcode.equalsIgnoreCase("12")) {
            distcode = "553";
        }else if (districtcode.equalsIgnoreCase("13")) {
            distcode = "552";
        }

        return distcode;
    }
    /**
     * Uses separate ifs rather than else-if, but the four ids differ, so at most one assignment
     * happens; an unknown id returns "".
     */
    public String getGasCode(String id) {
        String gasCode = "";
        if (id.equalsIgnoreCase("HPC")) {
            gasCode = "2";
        }
        if (id.equalsIgnoreCase("BPC")) {
            gasCode = "3";
        }
        if (id.equalsIgnoreCase("IOC")) {
            gasCode = "1";
        }
        if (id.equalsIgnoreCase("IBP")) {
            gasCode = "4";
        }
        return gasCode;
    }

}
