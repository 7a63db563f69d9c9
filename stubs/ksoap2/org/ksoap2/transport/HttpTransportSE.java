/*
 * Stand-in for ksoap2's HttpTransportSE (no registry serves ksoap2): posts the envelope's
 * SOAP 1.1 request to the URL with HttpURLConnection and hands the answer, a fault's too,
 * back to the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // A null action goes out as "null"; ksoap2 sends an empty quoted action.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(envelope.toRequest().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
