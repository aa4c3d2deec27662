/*
 * Builds a new spec from an XML schema document and inserts it. toDB checks the spec name and the
 * optional target namespace. It indexes the schema's top-level element declarations and named
 * types into the elements and types maps and picks the top element. Then readContent walks down
 * from it depth first. A complex type makes a child node for each element found by particles and
 * recurses into it. Any other type goes to readSimple for the base type, length and enumerations.
 * The maps are filled in toDB before the walk reads them. A list of type keys on the current path,
 * counted against maxAncestors, bounds recursive schemas.
 */
package trigo_content.impexp;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSpcSpecificationTable;
import austin.util.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import trigo_content.impexp.xml_schema.impl.trigo.CreateXMLSchema;
import trigo_element.common.Spec;
import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a spec from an XML schema: a node per element below the top-level element, a grouping
 * node per element of complex type, and the base type, length, enumerations and occurrences of the
 * others. An element may have at most maxAncestors ancestors of its own type (recursive schemas).
 */
public class XSDBridge implements IXMLDBBridge {

    private final AustinContext ctx;
    private final Document doc;
    private final String specName;
    private final String specType;
    private final String primaryKeyPath;
    /**
     * How many times a type key may already appear among a child's ancestors before that child is
     * still added; checkInt is given 1 as its default.
     */
    private final int maxAncestors;
    private final String topNamespace;
    private final String topName;
    /**
     * Top-level element declarations by name, used to resolve ref attributes.
     */
    private final Map<String, Element> elements = new HashMap<String, Element>();
    /**
     * Top-level named complex and simple types by name, used to resolve type attributes.
     */
    private final Map<String, Element> types = new HashMap<String, Element>();

    public XSDBridge(AustinContext ctx, Document doc, String specName, String specType, String primaryKeyPath,
                     String maxAncestors, String topNamespace, String topName) {
        this.ctx = ctx;
        this.doc = doc;
        this.specName = StringUtils.checkString(specName, "").trim();
        // Kept as given; toDB treats null, "" and "none" alike as no type.
        this.specType = specType;
        this.primaryKeyPath = StringUtils.checkString(primaryKeyPath, "").trim();
        this.maxAncestors = StringUtils.checkInt(maxAncestors, 1);
        // Not trimmed, and compared exactly with the schema's targetNamespace.
        this.topNamespace = StringUtils.checkString(topNamespace, "");
        this.topName = StringUtils.checkString(topName, "").trim();
    }

    public void toDB() throws Exception {
        if (specName.length() == 0) throw new AustinException("Please give the name of the spec to build from the XSD");
        if (GenCtgSpcSpecificationTable.getByName(ctx, specName, ctx.getCompanyId()) != null) {
            throw new AustinException("A spec named " + specName + " exists already");
        }
        Element schema = doc.getDocumentElement();
        String targetNs = schema.getAttribute("targetNamespace");
        // A schema without targetNamespace gives "", so it fails any non-empty topNamespace.
        if (topNamespace.length() > 0 && !topNamespace.equals(targetNs)) {
            throw new AustinException("The schema's namespace is not " + topNamespace);
        }
        Element top = null;
        // Only the schema's direct children are read, and every top-level element is indexed even
        // after the top one is found, so refs to later declarations still resolve.
        for (Element e : children(schema)) {
            if ("element".equals(e.getLocalName())) {
                elements.put(e.getAttribute("name"), e);
                // With no topName, the first top-level element in document order becomes the root.
                if (top == null && (topName.length() == 0 || topName.equals(e.getAttribute("name")))) top = e;
            } else if ("complexType".equals(e.getLocalName()) || "simpleType".equals(e.getLocalName())) {
                types.put(e.getAttribute("name"), e);
            }
        }
        if (top == null) throw new AustinException("The schema has no top-level element " + topName);
        Spec spec = new Spec(ctx);
        spec.setName(specName);
        spec.setCompanyId(ctx.getCompanyId());
        if (specType != null && !"none".equals(specType) && specType.length() > 0) spec.setType(specType);
        // The root node is named after the top element; readContent marks only non-root complex
        // nodes as grouping.
        INode root = spec.newNode(top.getAttribute("name"));
        // The root starts with no ancestors.
        readContent(spec, root.getPath(), top, new ArrayList<String>());
        if (primaryKeyPath.length() > 0) {
            INode pk = spec.getINode(primaryKeyPath);
            // The path may be full or relative to the root; "id" is tried again as "Order/id"
            // under a root named Order.
            if (pk == null) pk = spec.getINode(root.getPath() + "/" + primaryKeyPath);
            // Only a direct child of the root is accepted as the primary key.
            if (pk == null || pk.getParent() != root) throw new AustinException("The primary key must be a top-level attribute: " + primaryKeyPath);
            spec.setPrimaryKeyAttribute(pk.getId());
        }
        if (spec.toDB(0) <= 0) throw new AustinException("The spec " + specName + " could not be written");
    }

    /** Reads the element's type: its child elements become nodes below path, or its facets go on the node. */
    private void readContent(Spec spec, String path, Element element, List<String> ancestors) throws AustinException {
        // The node must already exist: toDB creates the root, and the loop below creates each
        // child before recursing into it.
        IMutableNode node = (IMutableNode) spec.getINode(path);
        // Only the first annotation's first documentation is read; first and text pass null
        // through when either is missing.
        String doc = text(first(first(element, "annotation"), "documentation"));
        if (doc != null) node.setAttributeValue(SchemaFacetEnum.DESCRIPTION_ENUM.db, doc.trim());
        // The prefix is dropped ("xs:int" becomes "int"), and a missing type attribute gives "".
        String typeName = localName(element.getAttribute("type"));
        Element type = first(element, "complexType");
        if (type == null) type = first(element, "simpleType");
        // An inline type wins over a named one. A built-in type such as int is not in types, so
        // type stays null and readSimple works from typeName.
        if (type == null && types.containsKey(typeName)) type = types.get(typeName);
        if (type != null && "complexType".equals(type.getLocalName())) {
            if (node.getParent() != null) node.setAttributeValue(SchemaFacetEnum.TYPE_ENUM.db, BasicTypeEnum.GROUPING_ENUM.db);
            // An anonymous type is keyed by the element's name.
            String key = typeName.length() > 0 ? typeName : element.getAttribute("name");
            // A copy, so siblings do not see each other's entries on the ancestor list.
            List<String> inner = new ArrayList<String>(ancestors);
            inner.add(key);
            for (Element child : particles(type)) {
                // For a ref, the declaration comes from the top-level elements, while
                // setOccurrences below still reads minOccurs and maxOccurs from the referencing
                // particle.
                Element decl = child.hasAttribute("ref") ? elements.get(localName(child.getAttribute("ref"))) : child;
                if (decl == null) throw new AustinException("No element " + child.getAttribute("ref") + " in the schema");
                String childType = localName(decl.getAttribute("type"));
                int same = 0;
                // With maxAncestors 1, a Part element whose children are of type Part gives Part
                // then Part/Part; the next level finds Part twice among its ancestors, 2 > 1, and
                // is skipped.
                for (String a : inner) if (a.equals(childType.length() > 0 ? childType : decl.getAttribute("name"))) same++;
                if (same > maxAncestors) continue;
                // The node takes the declaration's name, so a ref child is named after the
                // referenced element.
                INode c = spec.newNode(path + "/" + decl.getAttribute("name"));
                setOccurrences((IMutableNode) c, child);
                readContent(spec, c.getPath(), decl, inner);
            }
        } else {
            readSimple(node, type, typeName);
        }
    }

    private void readSimple(IMutableNode node, Element simpleType, String typeName) {
        // Without a restriction the type's own name is the base; a restriction's base replaces it.
        String base = typeName;
        Element r = first(simpleType, "restriction");
        if (r != null) base = localName(r.getAttribute("base"));
        // A base that basicType does not know becomes a string attribute.
        BasicTypeEnum type = basicType(base);
        node.setAttributeValue(SchemaFacetEnum.TYPE_ENUM.db, type.db);
        // Without a restriction only the type is set.
        if (r == null) return;
        for (Element f : children(r)) {
            String v = f.getAttribute("value");
            // length and maxLength are both kept as the maximum length.
            if ("maxLength".equals(f.getLocalName()) || "length".equals(f.getLocalName())) {
                node.setAttributeValue(SchemaFacetEnum.MAX_LENGTH_ENUM.db, v);
            } else if ("enumeration".equals(f.getLocalName())) {
                // Each enumeration value is added on its own. Only string attributes use the
                // string enumeration; every other type, dates included, uses the number
                // enumeration.
                node.addToAttributeValues(type == BasicTypeEnum.STRING_ENUM ? SchemaFacetEnum.STRING_ENUMERATION_ENUM.db
                    : SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db, v);
            }
        }
    }

    private static void setOccurrences(IMutableNode node, Element e) {
        // Missing occurrences default to 1, as in XML Schema.
        String min = e.hasAttribute("minOccurs") ? e.getAttribute("minOccurs") : "1";
        String max = e.hasAttribute("maxOccurs") ? e.getAttribute("maxOccurs") : "1";
        node.setAttributeValue(SchemaFacetEnum.MIN_OCCURRENCE_ENUM.db, min);
        // "unbounded" is stored as -1, the value that CreateXMLSchema writes back as unbounded.
        node.setAttributeValue(SchemaFacetEnum.MAX_OCCURRENCE_ENUM.db, "unbounded".equals(max) ? "-1" : max);
    }

    /** The attribute type of an XML schema type. */
    static BasicTypeEnum basicType(String xsdType) {
        // Reverses CreateXMLSchema.xsdType, skipping CURRENCY and IMAGE, which share xs:decimal
        // and xs:anyURI with NUMBER and URL, so decimal gives NUMBER and anyURI gives URL.
        for (BasicTypeEnum t : BasicTypeEnum.getEnums()) {
            if (CreateXMLSchema.xsdType(t).equals("xs:" + xsdType) && t != BasicTypeEnum.CURRENCY_ENUM && t != BasicTypeEnum.IMAGE_ENUM) return t;
        }
        // These cover schema types that xsdType never produces; date gives DATE because xsdType
        // writes dates as xs:dateTime.
        if (xsdType.matches("int|long|short|byte|nonNegativeInteger|positiveInteger|unsignedInt|unsignedLong")) return BasicTypeEnum.INTEGER_ENUM;
        if (xsdType.matches("double|float")) return BasicTypeEnum.NUMBER_ENUM;
        if ("date".equals(xsdType)) return BasicTypeEnum.DATE_ENUM;
        return BasicTypeEnum.STRING_ENUM;
    }

    /** The element declarations of a complex type, through its sequences, choices and alls. */
    private static List<Element> particles(Element parent) {
        // Descends only sequence, choice, all, complexContent and extension, and collects elements
        // in document order; attribute declarations and other children are not read.
        List<Element> result = new ArrayList<Element>();
        for (Element e : children(parent)) {
            if ("element".equals(e.getLocalName())) result.add(e);
            else if (e.getLocalName().matches("sequence|choice|all|complexContent|extension")) result.addAll(particles(e));
        }
        return result;
    }

    private static List<Element> children(Element e) {
        List<Element> result = new ArrayList<Element>();
        // A null element gives an empty list, so first can be chained over parts that may be
        // missing.
        if (e == null) return result;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) result.add((Element) n);
        }
        return result;
    }

    private static Element first(Element e, String localName) {
        for (Element c : children(e)) {
            if (localName.equals(c.getLocalName())) return c;
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }

    private static String localName(String qname) {
        // Without a colon, indexOf gives -1, so the whole name is returned.
        return qname.substring(qname.indexOf(':') + 1);
    }
}
