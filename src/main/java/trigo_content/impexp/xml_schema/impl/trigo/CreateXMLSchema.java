/*
 * Writes the XML schema of the documents a spec describes. createXMLSchema builds a DOM with an
 * xs:schema root and adds the element of the root node. element recurses so that each node with
 * children, and always the root, gets a complex type with a sequence of its children in order.
 * Every other node gets a simple type restricted by its xsdType base, maximum length and
 * enumeration values. The DOM is then serialized with indentation. XSDBridge.basicType uses
 * xsdType to map schema types back.
 */
package trigo_content.impexp.xml_schema.impl.trigo;

import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

/**
 * The XML schema (XSD) of the documents a spec describes: one element per node, a complex type
 * for a node with children, a restricted simple type (base type, length, enumeration) for the
 * others, and the node's occurrences.
 */
public class CreateXMLSchema {

    /**
     * Every schema element is created in this namespace with the xs prefix.
     */
    public static final String XS = "http://www.w3.org/2001/XMLSchema";

    private CreateXMLSchema() {
    }

    /** The schema as text; with annotate, each node's description is added as its documentation. */
    public static String createXMLSchema(ISpec spec, boolean annotate) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element schema = d.createElementNS(XS, "xs:schema");
        schema.setAttribute("elementFormDefault", "qualified");
        d.appendChild(schema);
        // The root element is passed as top, so it gets no occurrences and is always complex.
        schema.appendChild(element(d, spec.getRootNode(), annotate, true));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets an indent of two spaces per level, for transformers that recognize this property.
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    /** An XML name for a node name: characters a name cannot have become "_". */
    public static String xmlName(String name) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Letters and "_" are kept anywhere, digits, "-" and "." only after the first
            // character; "2nd name" becomes "_nd_name". An empty name gives "_".
            boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
            b.append(ok ? c : '_');
        }
        return b.length() == 0 ? "_" : b.toString();
    }

    /** The XML schema type of an attribute type. */
    public static String xsdType(BasicTypeEnum type) {
        // CURRENCY and IMAGE share the types of NUMBER and URL, which is why basicType skips them
        // when mapping back.
        if (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM) return "xs:decimal";
        if (type == BasicTypeEnum.INTEGER_ENUM) return "xs:integer";
        if (type == BasicTypeEnum.DATE_ENUM) return "xs:dateTime";
        if (type == BasicTypeEnum.FLAG_ENUM) return "xs:boolean";
        if (type == BasicTypeEnum.URL_ENUM || type == BasicTypeEnum.IMAGE_ENUM) return "xs:anyURI";
        return "xs:string";
    }

    private static Element element(Document d, INode node, boolean annotate, boolean top) {
        Element e = d.createElementNS(XS, "xs:element");
        e.setAttribute("name", xmlName(node.getName()));
        // A negative maximum is written as unbounded, the reverse of XSDBridge.setOccurrences.
        if (!top) {
            e.setAttribute("minOccurs", "" + node.getMinOccurrence());
            e.setAttribute("maxOccurs", node.getMaxOccurrence() < 0 ? "unbounded" : "" + node.getMaxOccurrence());
        }
        // The description is cast to String, and it is written only when annotate is set.
        String description = (String) node.getAttributeValue(SchemaFacetEnum.DESCRIPTION_ENUM.db);
        if (annotate && description != null) {
            Element a = d.createElementNS(XS, "xs:annotation");
            Element doc = d.createElementNS(XS, "xs:documentation");
            doc.setTextContent(description);
            a.appendChild(doc);
            e.appendChild(a);
        }
        // A root without children still gets an empty sequence.
        if (!node.getChildren().isEmpty() || top) {
            Element ct = d.createElementNS(XS, "xs:complexType");
            Element seq = d.createElementNS(XS, "xs:sequence");
            for (Iterator it = node.getChildren().iterator(); it.hasNext();) seq.appendChild(element(d, (INode) it.next(), annotate, false));
            ct.appendChild(seq);
            e.appendChild(ct);
            return e;
        }
        Element st = d.createElementNS(XS, "xs:simpleType");
        Element r = d.createElementNS(XS, "xs:restriction");
        r.setAttribute("base", xsdType(node.getAttrType()));
        // A maximum length of zero or less writes no facet.
        if (node.getMaxLength() > 0) facet(r, "xs:maxLength", "" + node.getMaxLength());
        // The enumeration key is chosen as in XSDBridge.readSimple: string attributes use the
        // string enumeration and all others the number enumeration.
        Collection values = node.getAttributeValues(node.getAttrType() == BasicTypeEnum.STRING_ENUM
            ? SchemaFacetEnum.STRING_ENUMERATION_ENUM.db : SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db);
        for (Object v : values) facet(r, "xs:enumeration", String.valueOf(v));
        st.appendChild(r);
        e.appendChild(st);
        return e;
    }

    private static void facet(Element restriction, String name, String value) {
        Element f = restriction.getOwnerDocument().createElementNS(XS, name);
        f.setAttribute("value", value);
        restriction.appendChild(f);
    }
}
