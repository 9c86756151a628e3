// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope), which Maven
// Central does not serve. Writes the outgoing SoapObject / KvmSerializable tree as a SOAP envelope
// (elements named by PropertyInfo.name, lists as repeated elements, nulls left out with
// skipNullProperties or sent as xsi:nil) and parses a reply's Body into SoapObject / SoapPrimitive
// trees (bodyIn), or a SoapFault for a Fault element.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * dotNet and implicitTypes are never read in this stub. In ksoap2, implicitTypes drops the
     * xsi:type attributes that ksoap2 otherwise writes; this stub writes none at all.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    public boolean skipNullProperties;
    /** Element (namespace + name) to class, as registered with addMapping. */
    public final Map<String, Class> classMap = new HashMap<String, Class>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * parse never consults these mappings in this stub, unlike ksoap2, which builds an instance of
     * the mapped class for a matching reply element.
     */
    public void addMapping(String namespace, String name, Class clazz) {
        classMap.put(namespace + "|" + name, clazz);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The whole request document for bodyOut. */
    public byte[] createRequestData() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(env()).append("\" xmlns:i=\"").append(XSI)
                .append("\"><v:Header/><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject root = (SoapObject) bodyOut;
            String ns = root.getNamespace();
            boolean qualified = ns != null && ns.length() > 0;
            String tag = qualified ? "n0:" + root.getName() : root.getName();
            sb.append('<').append(tag);
            if (qualified) {
                sb.append(" xmlns:n0=\"").append(escape(ns)).append('"');
            }
            sb.append('>');
            writeChildren(sb, root, ns);
            sb.append("</").append(tag).append('>');
        } else if (bodyOut instanceof SoapFault) {
            SoapFault f = (SoapFault) bodyOut;
            sb.append("<v:Fault><faultcode>").append(escape(f.faultcode)).append("</faultcode><faultstring>")
                    .append(escape(f.faultstring)).append("</faultstring></v:Fault>");
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString().getBytes("UTF-8");
    }

    private void writeChildren(StringBuilder sb, KvmSerializable obj, String rootNs) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, table, info);
            writeElement(sb, info.name, info.namespace, obj.getProperty(i), rootNs);
        }
    }

    private void writeElement(StringBuilder sb, String name, String ns, Object value, String rootNs) {
        if (value == null && skipNullProperties) {
            return;
        }
        if (value instanceof List) {
            for (Object item : (List) value) {
                writeElement(sb, name, ns, item, rootNs);
            }
            return;
        }
        String tag = name;
        String decl = "";
        if (ns != null && ns.length() > 0) {
            if (ns.equals(rootNs)) {
                tag = "n0:" + name;
            } else {
                tag = "n1:" + name;
                decl = " xmlns:n1=\"" + escape(ns) + "\"";
            }
        }
        sb.append('<').append(tag).append(decl);
        if (value == null) {
            // This stub writes i:nil for every SOAP version, whereas ksoap2 writes nil only from
            // SOAP 1.2 on and null before that.
            sb.append(" i:nil=\"true\"/>");
            return;
        }
        sb.append('>');
        if (value instanceof KvmSerializable) {
            writeChildren(sb, (KvmSerializable) value, rootNs);
        } else {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(tag).append('>');
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a whole SOAP document: the Body's first element goes to bodyIn (a SoapFault for Fault). */
    public void parse(byte[] data) throws IOException {
        // This stub takes raw bytes, while ksoap2's parse reads from an XmlPullParser.
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
            body = child(envelope, "Body");
        } catch (Exception e) {
            throw new IOException("Not a SOAP document: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("SOAP document without Body");
        }
        Element first = firstElement(body);
        if (first == null) {
            bodyIn = new SoapObject();
        } else if ("Fault".equals(localName(first))) {
            bodyIn = new SoapFault(text(child(first, "faultcode")), text(child(first, "faultstring")),
                    text(child(first, "faultactor")), text(child(first, "detail")));
        } else {
            bodyIn = read(first);
        }
    }

    private static Object read(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        String ns = e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
        if (firstElement(e) == null) {
            return new SoapPrimitive(ns, localName(e), e.getTextContent());
        }
        SoapObject so = new SoapObject(ns, localName(e));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo info = new PropertyInfo();
                info.name = localName((Element) n);
                info.namespace = n.getNamespaceURI();
                info.value = read((Element) n);
                info.type = info.value == null ? null : info.value.getClass();
                so.addProperty(info);
            }
        }
        return so;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    }

    private static Element firstElement(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element child(Element e, String localName) {
        if (e == null) {
            return null;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(localName((Element) n))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }
}
