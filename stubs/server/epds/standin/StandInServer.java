/*
 * Stand-in for the government ePDS SOAP service (which can't be reached from here). It answers the
 * SOAP 1.1 operations the app calls, computing every reply from its data file (stubs/server/data.txt)
 * and from what was posted to it since it started: applications, Deepam registrations and grievances.
 *
 * Alone, from the repository root:  java stubs/server/epds/standin/StandInServer.java [port [data file]]
 * (port 8089 by default, the app's default address http://localhost:8089/epds).
 * In tests:  StandInServer server = StandInServer.start(0); ... server.port() ... server.stop();
 */
package epds.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/server/data.txt";

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Service service;

    private StandInServer(HttpServer http, ExecutorService pool, Service service) {
        this.http = http;
        this.pool = pool;
        this.service = service;
    }

    /** Starts on the port (0 = any free port) with the data file in "epds.standin.data", by default stubs/server/data.txt. */
    public static StandInServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("epds.standin.data", DEFAULT_DATA)));
    }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Service service = new Service(Data.load(dataFile));
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "epds-standin");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, pool, service);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to give the app as the system property "epds.service.url". */
    public String url() {
        return "http://localhost:" + port() + "/epds";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StandInServer server = start(port, data);
        System.out.println("ePDS stand-in serving " + data + " at " + server.url());
    }

    // ------------------------------------------------------------------ HTTP and SOAP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 500;
            reply = fault("soap:Client", "POST a SOAP 1.1 request");
        } else {
            try {
                Element request = requestElement(readAll(exchange.getRequestBody()));
                List<String> args = new ArrayList<>();
                for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        Element arg = (Element) n;
                        args.add("true".equals(arg.getAttributeNS(XSI, "nil")) ? null : arg.getTextContent());
                    }
                }
                String op = request.getLocalName();
                String ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
                reply = envelope("<ns:" + op + "Response xmlns:ns=\"" + esc(ns) + "\">"
                        + service.answer(op, args) + "</ns:" + op + "Response>");
            } catch (Fault f) {
                status = 500;
                reply = fault(f.code, f.getMessage());
            } catch (Exception e) {
                status = 500;
                reply = fault("soap:Server", String.valueOf(e));
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element requestElement(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(n.getLocalName())) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        return (Element) c;
                    }
                }
            }
        }
        throw new Fault("soap:Client", "no operation in the SOAP Body");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String message) {
        return envelope("<soap:Fault><faultcode>" + esc(code) + "</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault>");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A text element. */
    static String t(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    /** An element holding the given elements. */
    static String o(String name, CharSequence... children) {
        StringBuilder sb = new StringBuilder("<").append(name).append('>');
        for (CharSequence c : children) {
            sb.append(c);
        }
        return sb.append("</").append(name).append('>').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A SOAP Fault to send instead of a reply. */
    static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ data

    static final class District { String segment, code, name, deepamNo; }
    static final class Mandal { String id, districtCode, name, deepamNo; }
    static final class Village { String mandalId, code, name, deepamNo; }
    static final class Card {
        String number, type, status, lpg, income, caste, mandalId, villageCode, fpsId, pincode, doorNo;
        final List<Member> members = new ArrayList<>();
    }
    static final class Member { String slNo, name, uid, gender, dob, careOf, relation, status; }
    static final class Resident {
        String uid, name, gender, careOf, dob, phone, building, street, village, mandal, district, pincode,
                stateCode, eid, photo;
    }
    static final class Entitlement { String cardType, code, name, price, perCard, perMember; }
    static final class Agency { String deepamDist, company, gasId, name; }
    static final class Registration { String card, uid, regNo, status, date, name; }
    static final class Application { String card, refNo, kind, date, status, actionDate; }
    static final class Grievance { String card, subject, date, status; }

    /** Everything read from the data file, plus what is posted while the server runs. */
    static final class Data {
        final Map<String, District> districts = new LinkedHashMap<>();   // by card segment
        final Map<String, Mandal> mandals = new LinkedHashMap<>();       // by mandalId
        final List<Village> villages = new ArrayList<>();
        final Map<String, String> relationCodes = new LinkedHashMap<>();
        final Map<String, Card> cards = new LinkedHashMap<>();
        final Map<String, Resident> residents = new LinkedHashMap<>();
        final List<Entitlement> entitlements = new ArrayList<>();
        final Map<String, BigDecimal> availed = new LinkedHashMap<>();  // card|commodity code
        final List<Agency> agencies = new ArrayList<>();
        final List<Registration> registrations = new ArrayList<>();
        final List<Application> applications = new ArrayList<>();
        final List<Grievance> grievances = new ArrayList<>();

        static Data load(Path file) throws IOException {
            Data d = new Data();
            int lineNo = 0;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                try {
                    d.add(f);
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
                }
            }
            return d;
        }

        private void add(String[] f) {
            switch (f[0]) {
                case "district": {
                    District x = new District();
                    x.segment = f[1]; x.code = f[2]; x.name = f[3]; x.deepamNo = f[4];
                    districts.put(x.segment, x);
                    break;
                }
                case "mandal": {
                    Mandal x = new Mandal();
                    x.id = f[1]; x.districtCode = f[2]; x.name = f[3]; x.deepamNo = f[4];
                    mandals.put(x.id, x);
                    break;
                }
                case "village": {
                    Village x = new Village();
                    x.mandalId = f[1]; x.code = f[2]; x.name = f[3]; x.deepamNo = f[4];
                    villages.add(x);
                    break;
                }
                case "relation":
                    relationCodes.put(f[1], f[2]);
                    break;
                case "card": {
                    Card x = new Card();
                    x.number = f[1]; x.type = f[2]; x.status = f[3]; x.lpg = f[4]; x.income = f[5]; x.caste = f[6];
                    x.mandalId = f[7]; x.villageCode = f[8]; x.fpsId = f[9]; x.pincode = f[10]; x.doorNo = f[11];
                    cards.put(x.number, x);
                    break;
                }
                case "member": {
                    Member x = new Member();
                    x.slNo = f[2]; x.name = f[3]; x.uid = f[4]; x.gender = f[5]; x.dob = f[6]; x.careOf = f[7];
                    x.relation = f[8]; x.status = f[9];
                    Card card = cards.get(f[1]);
                    if (card == null) {
                        throw new IllegalArgumentException("member of unknown card " + f[1]);
                    }
                    card.members.add(x);
                    break;
                }
                case "resident": {
                    Resident x = new Resident();
                    x.uid = f[1]; x.name = f[2]; x.gender = f[3]; x.careOf = f[4]; x.dob = f[5]; x.phone = f[6];
                    x.building = f[7]; x.street = f[8]; x.village = f[9]; x.mandal = f[10]; x.district = f[11];
                    x.pincode = f[12]; x.stateCode = f[13]; x.eid = f[14]; x.photo = f[15];
                    residents.put(x.uid, x);
                    break;
                }
                case "entitlement": {
                    Entitlement x = new Entitlement();
                    x.cardType = f[1]; x.code = f[2]; x.name = f[3]; x.price = f[4]; x.perCard = f[5];
                    x.perMember = f[6];
                    entitlements.add(x);
                    break;
                }
                case "availed":
                    availed.put(f[1] + "|" + f[2], new BigDecimal(f[3]));
                    break;
                case "agency": {
                    Agency x = new Agency();
                    x.deepamDist = f[1]; x.company = f[2]; x.gasId = f[3]; x.name = f[4];
                    agencies.add(x);
                    break;
                }
                case "registration": {
                    Registration x = new Registration();
                    x.card = f[1]; x.uid = f[2]; x.regNo = f[3]; x.status = f[4]; x.date = f[5]; x.name = f[6];
                    registrations.add(x);
                    break;
                }
                case "application": {
                    Application x = new Application();
                    x.card = f[1]; x.refNo = f[2]; x.kind = f[3]; x.date = f[4]; x.status = f[5]; x.actionDate = f[6];
                    applications.add(x);
                    break;
                }
                case "grievance": {
                    Grievance x = new Grievance();
                    x.card = f[1]; x.subject = f[2]; x.date = f[3]; x.status = f[4];
                    grievances.add(x);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown record " + f[0]);
            }
        }
    }

    // ------------------------------------------------------------------ the operations

    /** Computes the content of each operation's response element. */
    static final class Service {
        private static final String SEP = "epdsapp";
        private static final Map<String, String> KINDS = new LinkedHashMap<>();
        static {
            KINDS.put("MA", "Member Addition");
            KINDS.put("MR", "Member Removal");
            KINDS.put("MM", "Member Modification");
            KINDS.put("AC", "Address Change");
        }

        private final Data d;
        private final Map<String, String> photos = new LinkedHashMap<>();

        Service(Data d) {
            this.d = d;
        }

        synchronized String answer(String op, List<String> a) throws Fault {
            switch (op) {
                case "checkCardandUID": return checkCardandUID(arg(a, 0), arg(a, 1));
                case "getSearchCardDetails": return searchCard(arg(a, 0));
                case "getRationCardDetails": return rationCardDetails(arg(a, 0));
                case "getMembersforModification": return members(arg(a, 0), false);
                case "getMembersforRemoval": return members(arg(a, 0), true);
                case "getSRDHData": return t("return", srdh(arg(a, 0)));
                case "checkforMigration": return checkforMigration(arg(a, 0));
                case "postMemberAddition": return t("return", postAddition(arg(a, 0), arg(a, 1), arg(a, 2)));
                case "postMemberRemoval": return t("return", postRemoval(arg(a, 0), arg(a, 2)));
                case "postMemberModification": return t("return", postModification(arg(a, 0), arg(a, 2)));
                case "postAddressChange": return t("return", postAddressChange(arg(a, 0), arg(a, 1)));
                case "getFemaleDetails": return femaleDetails(arg(a, 0));
                case "getAgencyDetails": return agencies(arg(a, 0), arg(a, 1));
                case "postDeepamDetails": return o("return", t("resp_msg", postDeepam(a)));
                case "getDeepamStatus": return deepamStatus(arg(a, 0));
                case "postGrievance": return postGrievance(a);
                case "getGrievanceStatus": return grievanceStatus(arg(a, 0));
                case "checkAppStatus": return checkAppStatus(arg(a, 0));
                case "getAppStatusDetails": return appStatusDetails(arg(a, 0));
                default: throw new Fault("soap:Client", "unknown operation " + op);
            }
        }

        private static String arg(List<String> a, int i) {
            return i < a.size() && a.get(i) != null ? a.get(i).trim() : "";
        }

        // -------------------------------------------------------------- look-ups

        private Card card(String number) {
            return d.cards.get(number.toUpperCase());
        }

        private District district(Card c) {
            return d.districts.get(c.number.substring(3, 5));
        }

        private Mandal mandal(Card c) {
            return d.mandals.get(c.mandalId);
        }

        private Village village(Card c) {
            for (Village v : d.villages) {
                if (v.code.equals(c.villageCode)) {
                    return v;
                }
            }
            return null;
        }

        private static Member head(Card c) {
            for (Member m : c.members) {
                if ("SELF".equals(m.relation)) {
                    return m;
                }
            }
            return c.members.get(0);
        }

        private static List<Member> active(Card c) {
            List<Member> list = new ArrayList<>();
            for (Member m : c.members) {
                if ("A".equals(m.status)) {
                    list.add(m);
                }
            }
            return list;
        }

        /** The card holding an active member with this UID, or null. */
        private Card cardOf(String uid) {
            for (Card c : d.cards.values()) {
                for (Member m : active(c)) {
                    if (m.uid.equals(uid)) {
                        return c;
                    }
                }
            }
            return null;
        }

        private static int age(String dob) {
            try {
                return Period.between(LocalDate.parse(dob, DATE), LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                return 0;
            }
        }

        private static String today() {
            return LocalDate.now().format(DATE);
        }

        private static String plain(BigDecimal b) {
            return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
        }

        // -------------------------------------------------------------- card services

        private String checkCardandUID(String rc, String uid) {
            Card c = card(rc);
            if (c != null) {
                for (Member m : active(c)) {
                    if (m.uid.equals(uid)) {
                        return t("return", "100_" + district(c).code);
                    }
                }
            }
            return t("return", "101");
        }

        private String searchCard(String rc) throws Fault {
            Card c = card(rc);
            if (c == null) {
                throw new Fault("soap:Server", "Invalid Ration Card " + rc);
            }
            Village v = village(c);
            StringBuilder sb = new StringBuilder(o("carddetails",
                    t("cardHolderName", head(c).name), t("cardType", c.type), t("lpgStatus", c.lpg),
                    t("annualIncome", c.income), t("villageName", v == null ? "101" : v.name),
                    t("districtName", district(c).name), t("familyPhoto", familyPhoto(c))));
            for (Member m : c.members) {
                sb.append(o("memberDetails", t("memberName", m.name), t("uid", m.uid), t("gender", m.gender),
                        t("father", m.careOf), t("age", age(m.dob)), t("relation", m.relation),
                        t("status", m.status)));
            }
            return o("return", o("rationCardDetails", sb), t("respMessage", "success"));
        }

        private String rationCardDetails(String rc) {
            Card c = card(rc);
            if (c == null || !"Active".equalsIgnoreCase(c.status)) {
                String why = c == null ? "Invalid Ration Card Number" : "Ration card is not active";
                return o("return", o("rationCardDetails", o("carddetails", t("rcstatus", c == null ? "NA" : c.status))),
                        t("respMessage", why));
            }
            List<Member> members = active(c);
            StringBuilder sb = new StringBuilder(o("carddetails", t("familyMemCount", members.size()),
                    t("cardHolderName", head(c).name), t("cardType", c.type), t("lpgStatus", c.lpg)));
            int commodities = 0;
            for (Entitlement e : d.entitlements) {
                if (!e.cardType.equals(c.type)) {
                    continue;
                }
                BigDecimal total = new BigDecimal(e.perCard)
                        .add(new BigDecimal(e.perMember).multiply(BigDecimal.valueOf(members.size())));
                BigDecimal availed = d.availed.getOrDefault(c.number + "|" + e.code, BigDecimal.ZERO);
                BigDecimal balance = total.subtract(availed).max(BigDecimal.ZERO);
                sb.append(o("commDetails", t("commName", e.name), t("commcode", e.code), t("price", e.price),
                        t("totQty", plain(total)), t("availedQty", plain(availed)), t("balQty", plain(balance)),
                        t("closingBal", plain(balance)), t("requiredQty", plain(total))));
                commodities++;
            }
            for (Member m : members) {
                sb.append(o("memberDetails", t("memberName", m.name), t("uid", m.uid), t("gender", m.gender),
                        t("age", age(m.dob)), t("relation", m.relation)));
            }
            String message = commodities == 0 ? "No allocation found for this month" : "success";
            return o("return", o("rationCardDetails", sb), t("respMessage", message));
        }

        /** For removal only active members are listed (the caller shows every member it gets). */
        private String members(String rc, boolean activeOnly) {
            Card c = card(rc);
            if (c == null) {
                return o("return", o("rationCardDetails", o("carddetails", t("rcstatus", "NA"))),
                        t("respMessage", "Invalid Ration Card"));
            }
            Mandal md = mandal(c);
            Village v = village(c);
            Member head = head(c);
            StringBuilder sb = new StringBuilder(o("carddetails", t("rcstatus", c.status), t("mandalId", c.mandalId),
                    t("mandalName", md == null ? "101" : md.name), t("village", c.villageCode),
                    t("villageName", v == null ? "101" : v.name), t("fpsid", c.fpsId), t("pincode", c.pincode),
                    t("doorNo", c.doorNo), t("hofuid", head.uid), t("cardHolderName", head.name),
                    t("relationCode", d.relationCodes.getOrDefault(head.relation, "51"))));
            for (Member m : activeOnly ? active(c) : c.members) {
                sb.append(o("memberDetails", t("memberName", m.name), m.uid.isEmpty() ? "" : t("uid", m.uid),
                        t("relation", m.relation), t("slNo", m.slNo), t("status", m.status)));
            }
            return o("return", o("rationCardDetails", sb), t("respMessage", "Valid"));
        }

        /** The State Data Hub record as `<void property="KEY"><string>VALUE</string></void>` elements. */
        private String srdh(String uid) {
            Resident r = d.residents.get(uid);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><resident>");
            if (r != null) {
                String[][] fields = {
                        {"name", r.name}, {"gender", r.gender}, {"careof", r.careOf}, {"dob", r.dob},
                        {"phoneNo", r.phone}, {"buildingName", r.building}, {"street", r.street},
                        {"village_name", r.village}, {"mandal_name", r.mandal}, {"district_name", r.district},
                        {"pincode", r.pincode}, {"statecode", r.stateCode}, {"eid", r.eid},
                        {"base64file", "yes".equals(r.photo) ? photo(r.uid, 1) : "101"}};
                for (String[] f : fields) {
                    if (f[1].isEmpty()) {
                        continue; // the hub holds no such field for this resident
                    }
                    sb.append("<void property=\"").append(f[0]).append("\"><string>").append(esc(f[1]))
                            .append("</string></void>");
                }
            }
            return sb.append("</resident>").toString();
        }

        private String checkforMigration(String uid) {
            Card c = cardOf(uid);
            return t("return", c == null ? "100" : c.number);
        }

        // -------------------------------------------------------------- applications

        /** Fields of a post, or null; the card (field 0) must exist and field 1 must be its district. */
        private String[] fields(String data) {
            return data.isEmpty() ? null : data.split(SEP, -1);
        }

        private String checkCard(String[] f) {
            if (f == null || f.length < 2) {
                return "Invalid application data";
            }
            Card c = card(f[0].trim());
            if (c == null) {
                return "Invalid ration card number";
            }
            if (!"Active".equalsIgnoreCase(c.status)) {
                return "Ration card is not active";
            }
            if (!district(c).code.equals(f[1].trim())) {
                return "District does not match the ration card";
            }
            return null;
        }

        private static boolean isImage(String base64) {
            if (base64.isEmpty()) {
                return false;
            }
            try {
                return Base64.getMimeDecoder().decode(base64).length > 0;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        private String store(String card, String kind) {
            int next = 1001;
            for (Application a : d.applications) {
                next = Math.max(next, Integer.parseInt(a.refNo) + 1);
            }
            Application a = new Application();
            a.card = card.toUpperCase();
            a.refNo = String.valueOf(next);
            a.kind = kind;
            a.date = today();
            a.status = "Pending";
            a.actionDate = "NA";
            d.applications.add(a);
            return "100_" + kind + "_" + a.refNo;
        }

        /** Fields as SuccessActivity joins them: 0 card, 1 district, 17 uid. */
        private String postAddition(String data, String photo, String doc) {
            String[] f = fields(data);
            String bad = checkCard(f);
            if (bad != null) {
                return bad;
            }
            if (f.length < 18) {
                return "Invalid application data";
            }
            String uid = f[17].trim();
            Resident r = d.residents.get(uid);
            if (r == null) {
                return "UID not available with State Data Hub";
            }
            if (!"1".equals(r.stateCode)) {
                return "Cannot add Non-AP citizen";
            }
            for (Member m : active(card(f[0].trim()))) {
                if (m.uid.equals(uid)) {
                    return "Member already exists in this card";
                }
            }
            if (!isImage(photo) || !isImage(doc)) {
                return "Photo and proof document are required";
            }
            return store(f[0].trim(), "MA");
        }

        /** Fields as RemovalSuccess joins them: 0 card, 1 district, 2 reason, 5 member slNo. */
        private String postRemoval(String data, String doc) {
            String[] f = fields(data);
            String bad = checkCard(f);
            if (bad != null) {
                return bad;
            }
            if (f.length < 6 || f[2].trim().isEmpty() || f[2].trim().equalsIgnoreCase("Select reason")) {
                return "Reason for removal is required";
            }
            Member member = null;
            for (Member m : card(f[0].trim()).members) {
                if (m.slNo.equals(f[5].trim())) {
                    member = m;
                }
            }
            if (member == null) {
                return "Invalid member";
            }
            if ("SELF".equals(member.relation)) {
                return "Cannot remove family head";
            }
            if (!"A".equals(member.status)) {
                return "Member already removed";
            }
            if (!isImage(doc)) {
                return "Proof document is required";
            }
            return store(f[0].trim(), "MR");
        }

        private String postModification(String data, String doc) {
            String[] f = fields(data);
            String bad = checkCard(f);
            if (bad != null) {
                return bad;
            }
            if (!doc.isEmpty() && !isImage(doc)) {
                return "Invalid proof document";
            }
            return store(f[0].trim(), "MM");
        }

        private String postAddressChange(String data, String doc) {
            String[] f = fields(data);
            String bad = checkCard(f);
            if (bad != null) {
                return bad;
            }
            if (!isImage(doc)) {
                return "Proof document is required";
            }
            return store(f[0].trim(), "AC");
        }

        private String checkAppStatus(String rc) throws Fault {
            StringBuilder sb = new StringBuilder();
            for (Application a : d.applications) {
                if (a.card.equalsIgnoreCase(rc)) {
                    sb.append(t("return", a.refNo));
                }
            }
            if (sb.length() == 0) {
                throw new Fault("soap:Server", "No applications found for " + rc);
            }
            return sb.toString();
        }

        /** id is district code + "mob" + reference number. */
        private String appStatusDetails(String id) {
            Matcher m = Pattern.compile("(\\d+)mob(\\d+)").matcher(id);
            if (m.matches()) {
                for (Application a : d.applications) {
                    Card c = card(a.card);
                    if (a.refNo.equals(m.group(2)) && c != null && district(c).code.equals(m.group(1))) {
                        Mandal md = mandal(c);
                        String assignTo = "Pending".equals(a.status)
                                ? "Tahsildar, " + (md == null ? district(c).name : md.name) : "NA";
                        return o("return", t("respMessage", "success"), o("searchMobAppData",
                                t("assignto", assignTo), t("dateofaction", a.actionDate), t("dateofapp", a.date),
                                t("epdsappno", id), t("mobileappno", a.refNo), t("status", a.status),
                                t("typeofapp", KINDS.getOrDefault(a.kind, a.kind))));
                    }
                }
            }
            return o("return", t("respMessage", "No application found for " + id));
        }

        // -------------------------------------------------------------- Deepam

        private Registration registration(Card c) {
            for (Registration r : d.registrations) {
                if (r.card.equals(c.number)) {
                    return r;
                }
            }
            return null;
        }

        /** Why no woman of the card may apply, or null when the card may apply. */
        private String cardIneligibility(Card c) {
            if (c == null) {
                return "Invalid Ration Card Number";
            }
            if (!"Active".equalsIgnoreCase(c.status)) {
                return "Ration card is not active";
            }
            Registration r = registration(c);
            if (r != null) {
                return "Already registered under Deepam scheme. Registration No : " + r.regNo;
            }
            if (!"No".equalsIgnoreCase(c.lpg)) {
                return "LPG connection already exists for this card";
            }
            return null;
        }

        /** Active women of 18 or more with a UID. */
        private List<Member> eligibleWomen(Card c) {
            List<Member> list = new ArrayList<>();
            for (Member m : active(c)) {
                if ("2".equals(m.gender) && m.uid.matches("\\d{12}") && age(m.dob) >= 18) {
                    list.add(m);
                }
            }
            return list;
        }

        private String femaleDetails(String rc) {
            Card c = card(rc);
            String why = cardIneligibility(c);
            List<Member> women = why == null ? eligibleWomen(c) : new ArrayList<Member>();
            if (why == null && women.isEmpty()) {
                why = "No eligible woman member in this card";
            }
            if (why != null) {
                return o("return", t("messageResponse", why));
            }
            District dist = district(c);
            Mandal md = mandal(c);
            StringBuilder sb = new StringBuilder();
            for (Member m : women) {
                sb.append(o("return", t("dist_code", dist.deepamNo), t("mand_code", md.deepamNo), t("uid", m.uid),
                        t("name", m.name), t("caste", c.caste), t("age", age(m.dob))));
            }
            return sb.toString();
        }

        private String agencies(String dist, String company) {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (Agency a : d.agencies) {
                if (a.deepamDist.equals(dist) && a.company.equals(company)) {
                    sb.append(o("return", t("cname", a.name), t("gas_id", a.gasId)));
                    count++;
                }
            }
            return sb.append(o("return", t("respCode", "100"), t("count", count))).toString();
        }

        /** Arguments as DeepamSuccess passes them: rc, uid, name, age, address, door no., village, care of,
         *  phone, district, mandal, gas id. */
        private String postDeepam(List<String> a) {
            Card c = card(arg(a, 0));
            String why = cardIneligibility(c);
            if (why != null) {
                return why;
            }
            Member woman = null;
            for (Member m : eligibleWomen(c)) {
                if (m.uid.equals(arg(a, 1))) {
                    woman = m;
                }
            }
            if (woman == null) {
                return "Applicant is not an eligible woman member of this card";
            }
            District dist = district(c);
            Mandal md = mandal(c);
            if (!dist.deepamNo.equals(arg(a, 9)) || !md.deepamNo.equals(arg(a, 10))) {
                return "District or mandal does not match the ration card";
            }
            boolean villageFound = false;
            for (Village v : d.villages) {
                if (v.mandalId.equals(md.id) && (v.deepamNo.equals(arg(a, 6)) || v.name.equalsIgnoreCase(arg(a, 6)))) {
                    villageFound = true;
                }
            }
            if (!villageFound) {
                return "Invalid village";
            }
            boolean agencyFound = false;
            for (Agency g : d.agencies) {
                if (g.deepamDist.equals(dist.deepamNo) && g.gasId.equals(arg(a, 11))) {
                    agencyFound = true;
                }
            }
            if (!agencyFound) {
                return "Invalid gas agency";
            }
            if (!arg(a, 8).matches("\\d{10}")) {
                return "Invalid mobile number";
            }
            int next = 1;
            for (Registration r : d.registrations) {
                next = Math.max(next, Integer.parseInt(r.regNo.substring(4)) + 1);
            }
            Registration r = new Registration();
            r.card = c.number;
            r.uid = woman.uid;
            r.regNo = String.format("DP%02d%05d", Integer.parseInt(dist.deepamNo), next);
            r.status = "Pending at gas agency";
            r.date = today();
            r.name = woman.name;
            d.registrations.add(r);
            return "Registered successfully. Registration No : " + r.regNo;
        }

        private String deepamStatus(String rc) {
            StringBuilder sb = new StringBuilder();
            for (Registration r : d.registrations) {
                if (r.card.equalsIgnoreCase(rc)) {
                    sb.append(o("return", t("resp_msg", "success"), t("reg_no", r.regNo), t("status", r.status),
                            t("applicationdate", r.date), t("app_name", r.name)));
                }
            }
            return sb.length() > 0 ? sb.toString() : o("return", t("resp_msg", "No registrations found"));
        }

        // -------------------------------------------------------------- grievances

        /** Arguments as GrievancePost passes them: rc, remarks, phone, subject, name, district code. */
        private String postGrievance(List<String> a) {
            Card c = card(arg(a, 0));
            String code;
            if (c == null) {
                code = "102";
            } else if (arg(a, 3).isEmpty() || arg(a, 2).isEmpty()) {
                code = "103";
            } else {
                Grievance g = new Grievance();
                g.card = c.number;
                g.subject = arg(a, 3);
                g.date = today();
                g.status = "Pending";
                d.grievances.add(g);
                code = "100";
            }
            return o("return", t("respCode", code));
        }

        private String grievanceStatus(String rc) {
            String code = card(rc) == null ? "102" : "101";
            for (Grievance g : d.grievances) {
                if (g.card.equalsIgnoreCase(rc) && "Pending".equals(g.status)) {
                    code = "100";
                }
            }
            return o("return", t("respCode", code));
        }

        // -------------------------------------------------------------- pictures

        /** A small JPEG portrait (Base64) drawn for a resident, or a family picture with n figures. */
        private String photo(String key, int figures) {
            String cached = photos.get(key);
            if (cached != null) {
                return cached;
            }
            int width = 48 * figures;
            BufferedImage image = new BufferedImage(width, 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            int hash = key.hashCode();
            g.setColor(new Color(150 + (hash & 0x3f), 170 + ((hash >> 6) & 0x3f), 190 + ((hash >> 12) & 0x3f)));
            g.fillRect(0, 0, width, 60);
            for (int i = 0; i < figures; i++) {
                g.setColor(new Color(90 + ((hash >> (i + 3)) & 0x3f), 60, 40));
                g.fillOval(48 * i + 14, 8, 20, 24);
                g.setColor(new Color(40, 60 + ((hash >> (i + 5)) & 0x7f), 120));
                g.fillRoundRect(48 * i + 8, 34, 32, 26, 12, 12);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String base64 = Base64.getEncoder().encodeToString(out.toByteArray());
            photos.put(key, base64);
            return base64;
        }

        private String familyPhoto(Card c) {
            return photo("family " + c.number, Math.max(1, active(c).size()));
        }
    }
}
