// Replacement for ksoap2's HttpTransportSE: a SOAP 1.1 client over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	public final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject req = (SoapObject) envelope.bodyOut;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><")
				.append(req.name).append(" xmlns=\"").append(escape(req.namespace)).append("\">");
		for (int i = 0; i < req.getPropertyCount(); i++) {
			String n = req.getPropertyName(i);
			// Each property goes out as one text element holding String.valueOf its value, so a
			// nested SoapObject is sent as its toString text; ksoap2 would serialize it as nested
			// XML elements.
			b.append('<').append(n).append('>').append(escape(String.valueOf(req.getProperty(i)))).append("</").append(n).append('>');
		}
		byte[] out = b.append("</").append(req.name).append("></v:Body></v:Envelope>").toString().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(20000);
		c.setReadTimeout(20000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream os = c.getOutputStream()) {
			os.write(out);
		}
		if (c.getResponseCode() >= 300)
			throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(c.getInputStream()).getDocumentElement();
			envelope.bodyIn = read(first(first(env, "Body"), null));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad SOAP reply: " + e, e);
		} finally {
			c.disconnect();
		}
	}

	private static Element first(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("no " + (name == null ? "child" : name) + " in " + e.getLocalName());
	}

	private static Object read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				o.addProperty(n.getLocalName(), read((Element) n));
		if (o.getPropertyCount() > 0)
			return o;
		String text = e.getTextContent();
		// A leaf element with text comes back as a plain String in this stub, whereas ksoap2 gives
		// a SoapPrimitive, so casting a property to SoapPrimitive fails here.
		return text.isEmpty() ? new SoapObject(e.getNamespaceURI(), "anyType") : text;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
