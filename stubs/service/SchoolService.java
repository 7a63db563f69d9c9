/*
 * Stand-in for the school's SOAP 1.1 web service (WSHelper's four calls), on 127.0.0.1, JDK only.
 * It answers from an XML data file read at its start:
 *   <school name="..."><parent nationalId="..." mobile="..."><child name="..." id="...">
 *     <EvaluationItems>...</EvaluationItems> <Message>...</Message> (as XMLParser reads them)
 *   </child></parent></school>
 * The app reaches it through http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 * Start: java stubs/service/SchoolService.java PORT DATA.xml   (PORT 0 takes a free one)
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchoolService {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The key that quavivo.alnwwi.AES encrypts with. */
    static final byte[] KEY = "alnwwi-ws-key-16".getBytes(StandardCharsets.UTF_8);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    final Element school;
    final HttpServer server;
    /** The replies received, by message ID. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();

    public SchoolService(int port, File data) throws Exception {
        school = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        SchoolService service = new SchoolService(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("School service on 127.0.0.1:" + service.port());
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element call = first(dbf.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0));
            Map<String, String> params = new HashMap<>();
            for (Element p = first(call); p != null; p = next(p)) {
                params.put(p.getLocalName(), decrypt(p.getTextContent()));
            }
            String method = call.getLocalName();
            body = "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\">" + answer(method, params)
                    + "</" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String method, Map<String, String> p) throws Exception {
        StringBuilder xml = new StringBuilder();
        switch (method) {
            case "GetAllChildren":
                for (Element child : children(p, true)) {
                    xml.append("<Child><Name>").append(escape(child.getAttribute("name"))).append("</Name><NationalIDNo>")
                            .append(escape(child.getAttribute("id"))).append("</NationalIDNo></Child>");
                }
                return result(method, "<Children>" + xml + "</Children>");
            case "GetMarks":
            case "GetPrivateMessage":
                boolean marks = method.equals("GetMarks");
                LocalDate from = LocalDate.parse(p.get("strFromDate"), DATE);
                LocalDate to = LocalDate.parse(p.get("strToDate"), DATE);
                for (Element child : children(p, false)) {
                    NodeList items = child.getElementsByTagName(marks ? "EvaluationItems" : "Message");
                    for (int i = 0; i < items.getLength(); i++) {
                        Element item = (Element) items.item(i);
                        String date = item.getElementsByTagName(marks ? "EvaluationDate" : "MessageDate").item(0).getTextContent();
                        LocalDate d = LocalDate.parse(date.trim(), DATE);
                        if (!d.isBefore(from) && !d.isAfter(to)) {
                            xml.append(serialize(item));
                        }
                    }
                }
                return result(method, marks ? "<Evaluations>" + xml + "</Evaluations>" : "<Messages>" + xml + "</Messages>");
            case "ReplyPrivateMessage":
                String id = p.get("strMessageID");
                for (Element child : children(p, false)) {
                    NodeList messages = child.getElementsByTagName("Message");
                    for (int i = 0; i < messages.getLength(); i++) {
                        Element message = (Element) messages.item(i);
                        if (message.getElementsByTagName("MessageID").item(0).getTextContent().trim().equals(id)) {
                            replies.put(id, p.get("strReply"));
                            System.out.println("Reply to message " + id + " of " + p.get("strDate") + ": " + p.get("strReply"));
                            return result(method, "1") + "<MessageID>" + escape(id) + "</MessageID>";
                        }
                    }
                }
                throw new IllegalArgumentException("No message " + id);
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** The children of this school's parent with that mobile: all of them for the parent's national ID, or the one child with that ID. */
    List<Element> children(Map<String, String> p, boolean byParentId) {
        List<Element> found = new ArrayList<>();
        if (!school.getAttribute("name").equals(p.get("strSchoolName"))) {
            return found;
        }
        for (Element parent = first(school); parent != null; parent = next(parent)) {
            if (!parent.getAttribute("mobile").equals(p.get("strMobile"))) {
                continue;
            }
            for (Element child = first(parent); child != null; child = next(child)) {
                String id = byParentId ? parent.getAttribute("nationalId") : child.getAttribute("id");
                if (id.equals(p.get("strNationalIDNumber"))) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    static String result(String method, String text) {
        return "<" + method + "Result>" + escape(text) + "</" + method + "Result>";
    }

    static String serialize(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(e), new StreamResult(out));
        return out.toString();
    }

    static Element first(Node parent) {
        return element(parent.getFirstChild());
    }

    static Element next(Element e) {
        return element(e.getNextSibling());
    }

    /** n, or the first element among its following siblings. */
    static Element element(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
