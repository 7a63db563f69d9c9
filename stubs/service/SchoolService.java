/*
 * Stand-in for the school's SOAP 1.1 web service (WSHelper's four calls), on 127.0.0.1, JDK only.
 * It answers from an XML data file read at its start:
 *   <school name="..."><parent nationalId="..." mobile="..."><child name="..." id="...">
 *     <EvaluationItems>...</EvaluationItems> <Message>...</Message> (as XMLParser reads them)
 *   </child></parent></school>
 * It speaks HTTPS, with a certificate for WSHelper's host that keytool makes at its start; the app
 * reaches it through https.proxyHost=127.0.0.1 and https.proxyPort=PORT, where it answers CONNECT.
 * Start: java stubs/service/SchoolService.java PORT DATA.xml   (PORT 0 takes a free one)
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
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
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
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
    /** WSHelper's host, which the certificate names. */
    static final String HOST = "ws.school-service.example";
    static final char[] PASSWORD = "school-service".toCharArray();
    static File keyFile;
    static KeyStore keys;

    final Element school;
    final HttpsServer server;
    /** The port that the app takes as its HTTPS proxy: each CONNECT there is joined to the server. */
    final ServerSocket proxy;
    /** The replies received, by message ID. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();

    public SchoolService(int port, File data) throws Exception {
        school = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context(true)));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** Points this JVM's HTTPS connections at the service: through its port, trusting its certificate. */
    public void connect() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(context(false).getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        SchoolService service = new SchoolService(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("School service on 127.0.0.1:" + service.port() + "; the app trusts it with"
                + " -Djavax.net.ssl.trustStore=" + keyFile + " -Djavax.net.ssl.trustStorePassword="
                + new String(PASSWORD));
    }

    /** The server's (withKey) or a client's TLS context, on a key and certificate that keytool makes once a run. */
    static synchronized SSLContext context(boolean withKey) throws Exception {
        if (keys == null) {
            File file = File.createTempFile("school-service", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD), "-alias", "service",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD);
            }
            keyFile = file;
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (withKey) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            context.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            context.init(null, tmf.getTrustManagers(), null);
        }
        return context;
    }

    /** Answers each CONNECT on the proxy port and then carries the bytes both ways to the server. */
    void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) {
                    last = last << 8 | b;
                }
                Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(client, target);
                pipe(target, client);
            } catch (IOException e) {
                // the proxy port is closed, or a connection broke
            }
        }
    }

    static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // the other way closed them
            }
        });
        thread.setDaemon(true);
        thread.start();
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
                            return result(method, "1");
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
