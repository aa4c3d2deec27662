/*
 * Moves a spec between an XML document and the database, in both directions. A bridge built on a
 * spec serves toXML, which writes the spec element with its name, type and primary-key path, then
 * its own attributes, then the node tree by recursion from the root node. A bridge built on a
 * parsed document serves toDB, which checks the root element and that the name is free in the
 * context's company, then rebuilds the spec node by node with readNode. It then finds the primary
 * key by its path and inserts the spec. Each instance holds only one of spec and doc, so each
 * serves only the method that matches its constructor.
 */
package trigo_content.impexp;

import austin.context.AustinContext;
import austin.enum_.gen.CommonAttributesEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSpcSpecificationTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import trigo_element.common.Spec;
import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

import javax.xml.parsers.DocumentBuilderFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A spec as an XML document and back:
 * <pre>
 * &lt;spec name="..." type="PRIMARY_SPEC" primaryKey="Root/id"&gt;
 *   &lt;attribute name="FILE_TYPE" value="..."/&gt;
 *   &lt;node path="Root" type="ROOTNODE"&gt;
 *     &lt;node path="Root/id" type="TYPE"&gt;&lt;attribute name="TYPE" value="STRING"/&gt;...&lt;/node&gt;
 *   &lt;/node&gt;
 * &lt;/spec&gt;
 * </pre>
 * An enumeration has one attribute element per value.
 */
public class SpecBridge implements IXMLDBBridge {

    private final AustinContext ctx;
    private final ISpec spec;
    private final Document doc;

    /**
     * Builds a bridge for toXML; doc stays null.
     */
    public SpecBridge(AustinContext ctx, ISpec spec) {
        this.ctx = ctx;
        this.spec = spec;
        this.doc = null;
    }

    /** A bridge that writes the spec of a document to the database. */
    public SpecBridge(AustinContext ctx, Document doc) {
        this.ctx = ctx;
        this.doc = doc;
        this.spec = null;
    }

    public Document toXML() throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = d.createElement("spec");
        root.setAttribute("name", spec.getName());
        // A null type is written as "", and toDB sets no type for an empty attribute, so an unset
        // type stays unset after a round trip.
        root.setAttribute("type", spec.getType() == null ? "" : spec.getType());
        // The primary key is written as a node path, not an id, because the document carries no
        // ids; toDB finds the path again among the nodes it creates.
        INode pk = spec.getINode(spec.getPrimaryKeyAttribute());
        if (pk != null) root.setAttribute("primaryKey", pk.getPath());
        d.appendChild(root);
        // The cast to Spec is needed to reach getAttributes; each key is treated as a String.
        for (Object o : ((Spec) spec).getAttributes().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String name = (String) e.getKey();
            // The primary key has already gone out as the primaryKey path above, so it is not
            // repeated here; entries named TYPE are skipped as well.
            if (name.equals(CommonAttributesEnum.PRIMARY_KEY_ENUM.db) || name.equals("TYPE")) continue;
            addAttribute(root, name, e.getValue());
        }
        // A spec without nodes gets no node element, so getRootNode is only asked when there are
        // nodes.
        if (!spec.getNodes().isEmpty()) root.appendChild(nodeXML(d, spec.getRootNode()));
        return d;
    }

    private Element nodeXML(Document d, INode node) {
        Element e = d.createElement("node");
        e.setAttribute("path", node.getPath());
        e.setAttribute("type", node.getNodeType().db);
        for (Object o : node.getAttributes().entrySet()) {
            Map.Entry a = (Map.Entry) o;
            // A collection value, such as an enumeration, gives one attribute element per value;
            // for {A, B} that is two elements. readNode gathers them again with
            // addToAttributeValues.
            if (a.getValue() instanceof Collection) {
                for (Object v : (Collection) a.getValue()) addAttribute(e, (String) a.getKey(), v);
            } else {
                addAttribute(e, (String) a.getKey(), a.getValue());
            }
        }
        // Children are nested in iteration order, so the element tree follows the node tree.
        for (Iterator it = node.getChildren().iterator(); it.hasNext();) e.appendChild(nodeXML(d, (INode) it.next()));
        return e;
    }

    private static void addAttribute(Element parent, String name, Object value) {
        Element a = parent.getOwnerDocument().createElement("attribute");
        a.setAttribute("name", name);
        // String.valueOf writes a null value as the text "null".
        a.setAttribute("value", String.valueOf(value));
        parent.appendChild(a);
    }

    /** Builds the spec of the document, for the company of the context, and inserts it. */
    public void toDB() throws Exception {
        Element root = doc.getDocumentElement();
        // Only a document whose root element is spec is accepted.
        if (!"spec".equals(root.getNodeName())) throw new AustinException("Not a spec document: <" + root.getNodeName() + ">");
        String name = root.getAttribute("name");
        // getAttribute gives "" for a missing attribute, so a spec without a name attribute is
        // rejected here.
        if (name.trim().length() == 0) throw new AustinException("The spec has no name");
        // Spec names must be free within the company of the context before anything is built.
        if (GenCtgSpcSpecificationTable.getByName(ctx, name, ctx.getCompanyId()) != null) {
            throw new AustinException("A spec named " + name + " exists already");
        }
        Spec s = new Spec(ctx);
        s.setName(name);
        s.setCompanyId(ctx.getCompanyId());
        if (root.getAttribute("type").length() > 0) s.setType(root.getAttribute("type"));
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text and comment nodes between elements, including indentation whitespace, are
            // skipped.
            if (!(children.item(i) instanceof Element)) continue;
            Element c = (Element) children.item(i);
            if ("attribute".equals(c.getNodeName())) s.setAttributeValue(c.getAttribute("name"), c.getAttribute("value"));
            else if ("node".equals(c.getNodeName())) readNode(s, c);
        }
        // The primary key is looked up only after every node exists, so the path can be found;
        // when getINode finds no node, the spec gets no primary key.
        INode pk = s.getINode(root.getAttribute("primaryKey"));
        if (pk != null) s.setPrimaryKeyAttribute(pk.getId());
        // A result of zero or less from toDB(0) is turned into an exception.
        if (s.toDB(0) <= 0) throw new AustinException("The spec " + name + " could not be written");
    }

    private static void readNode(Spec s, Element e) {
        // Nodes are created by their full path, such as "Root/id", and each element is created
        // before its children are read, so a parent always exists before its children.
        IMutableNode n = (IMutableNode) s.newNode(e.getAttribute("path"));
        austin.enum_.gen.NodeTypeEnum type = austin.enum_.gen.NodeTypeEnum.getEnumFromDbName(e.getAttribute("type"));
        // An unknown type name leaves the node type that newNode gave.
        if (type != null) n.setNodeType(type);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element)) continue;
            Element c = (Element) children.item(i);
            if ("attribute".equals(c.getNodeName())) n.addToAttributeValues(c.getAttribute("name"), c.getAttribute("value"));
            else if ("node".equals(c.getNodeName())) readNode(s, c);
        }
    }
}
