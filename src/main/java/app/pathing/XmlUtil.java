/*
 * Parses XML text into a DOM, reads typed values from child elements, and writes single elements
 * as strings. Readers fall back to "", 0 or false for missing or malformed values. Writers omit an
 * element holding those same defaults, so an omitted value reads back unchanged. getText and the
 * number and boolean getters look only at direct children, while the list getters search all
 * descendants.
 */
package app.pathing;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtil {

    public static Document parseXml(String data) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities out where the parser supports switching them off
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ex) {
        }
        try {
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ex) {
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(new InputSource(new StringReader(data)));
    }

    public static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        // The ampersand is replaced first; replacing it later would turn the entities just
        // produced, such as &lt;, into &amp;lt;.
        s = s.replaceAll("&", "&amp;");
        s = s.replaceAll("\"", "&quot;");
        s = s.replaceAll("'", "&apos;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        return s;
    }

    /**
     * This method iterates through all the child nodes of the given element,
     * returning the list of them.
     * @param el
     * @return List of child nodes
     */
    public static List<Element> childElements(Element el) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodeList = el.getChildNodes();

        // Every child node is cast to Element, so the element may hold only element children. A
        // text, whitespace or comment child makes the cast throw ClassCastException.
        for (int i = 0; i < nodeList.getLength(); i++) {
            elements.add((Element) nodeList.item(i));
        }

        return elements;
    }

    /**
     * Returns the first direct child whose node name equals s, or null; deeper descendants are not
     * searched.
     */
    public static Element getChild(String s, Element el) {
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals(s)) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    public static List<Element> getChildren(String s, Element el) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = el.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeName().equals(s)) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    public static boolean getBoolean(String s, Element el) {
        String val = getText(s, el);
        boolean v = false;
        try {
            // parseBoolean does not throw. Only "true" in any letter case gives true, and a
            // missing child reads as "" and so gives false.
            v = Boolean.parseBoolean(val);
        } catch (Exception ex) {
        }

        return v;
    }

    public static double getDouble(String s, Element el) {
        String sVal = getText(s, el);
        double value = 0.0;
        try {
            // A missing child gives "", which fails to parse and leaves 0.0.
            value = Double.parseDouble(sVal);
        } catch (Exception ex) {
        }
        return value;
    }

    public static int getInt(String s, Element el) {
        String sVal = getText(s, el);
        int value = 0;
        try {
            // Unlike parseDouble, parseInt does not trim, so text such as " 5" falls back to 0, as
            // does a missing child.
            value = Integer.parseInt(sVal);
        } catch (Exception ex) {
        }
        return value;
    }

    public static List<Integer> getIntList(String s, Element el) {
        // getElementsByTagName matches descendants at any depth in document order, not only direct
        // children.
        NodeList l = el.getElementsByTagName(s);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < l.getLength(); i++) {
            Element ee = (Element) l.item(i);
            String sVal = ee.getTextContent();
            int value = 0;
            try {
                // A malformed entry still adds 0, so the result holds one value per matching
                // element.
                value = Integer.parseInt(sVal);
            } catch (Exception e) {
            }
            list.add(value);
        }
        return list;
    }

    public static long getLong(String s, Element el) {
        String sVal = getText(s, el);
        long value = 0;
        // Missing or malformed text leaves 0, and parseLong does not trim surrounding whitespace.
        try {
            value = Long.parseLong(sVal);
        } catch (Exception ex) {
        }
        return value;
    }

    public static String getText(String s, Element el) {
        NodeList children = el.getChildNodes();
        if(children.getLength()==0){
            return "";
        }
        String text = null;
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals(s)) {
                // getTextContent joins the text of all descendants of the matched child.
                text = ((Element) children.item(i)).getTextContent();
                break;
            }
        }
        return text != null ? text : "";
    }


    public static List<String> getStringList(String s, Element el) {
        // Searches descendants like getIntList, and returns the texts unparsed.
        NodeList l = el.getElementsByTagName(s);


        List<String> list = new ArrayList<String>();
        if (l == null || l.getLength() == 0) {
            return list;
        }
        for (int i = 0; i < l.getLength(); i++) {
            Element ee = (Element) l.item(i);
            list.add(ee.getTextContent());
        }
        return list;
    }

    public static String element(String value, String name) {
        // A null or empty value omits the element entirely, and the value is inserted without
        // escaping.
        if (value == null || value.length() == 0) {
            return "";
        }
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    public static String doubleElement(double value, String name) {
        // Zero is omitted, which matches the 0.0 that getDouble returns for a missing element.
        if (value == 0.0) {
            return "";
        }
        return element(String.valueOf(value), name);
    }

    public static String longElement(long value, String name) {
        // Zero is omitted, which matches the 0 that getLong returns for a missing element.
        if (value == 0) {
            return "";
        }
        return element(String.valueOf(value), name);
    }

    public static String booleanElement(boolean value, String name) {
        // False is omitted, which matches the false that getBoolean returns for a missing element.
        if (!value) {
            return "";
        }
        return element(String.valueOf(value), name);
    }
}
