/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2): writes the
 * SOAP 1.1 request for a SoapObject and reads the answer that HttpTransportSE hands back.
 * Every parameter is written as plain text, with no type attributes.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    public boolean implicitTypes;
    boolean addAdornments = true;
    SoapObject bodyOut;
    Vector<String> results;
    String fault;

    /** version 110 is SOAP 1.1, the only version written here. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The request document; .NET services take the parameters in the method's namespace. */
    public String toRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(bodyOut.name).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        return xml.append("</").append(prefix).append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads an answer: the texts of the result elements, or the fault's faultstring. */
    public void parseResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            body = (Element) dbf.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Not a SOAP answer: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("Not a SOAP answer: no Body");
        }
        results = new Vector<String>();
        fault = null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if ("Fault".equals(n.getLocalName())) {
                    fault = ((Element) n).getElementsByTagName("faultstring").item(0).getTextContent();
                    return;
                }
                for (Node r = n.getFirstChild(); r != null; r = r.getNextSibling()) {
                    if (r instanceof Element) {
                        results.add(r.getTextContent());
                    }
                }
                return;
            }
        }
    }

    /** null for no result, the text of a single one, a Vector of texts for more; a fault throws. */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault);
        }
        if (results == null || results.isEmpty()) {
            return null;
        }
        return results.size() == 1 ? results.get(0) : results;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
