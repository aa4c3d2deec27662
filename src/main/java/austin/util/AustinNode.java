package austin.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An element of an XML document, as scripts read it: its name, attributes, text and children. */
public class AustinNode {

    private final Element element;

    public AustinNode(Element element) {
        this.element = element;
    }

    public String getName() {
        return element.getTagName();
    }

    public String getAttribute(String name) {
        // DOM gives "" for an absent attribute; this gives null, so absent and empty can be told
        // apart.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public String getValue() {
        // The text of all descendants, not only the element's own text.
        return element.getTextContent();
    }

    /** The child elements, of the given name or all when name is null. */
    public AustinNode[] getChildren(String name) {
        List<AustinNode> children = new ArrayList<AustinNode>();
        // Only direct children; text and comment nodes are skipped.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) children.add(new AustinNode((Element) n));
        }
        return children.toArray(new AustinNode[0]);
    }

    /** The root element of a document. */
    public AustinNode(org.w3c.dom.Document doc) {
        this(doc.getDocumentElement());
    }

    /** The elements of a name below this one: its children, or (recursive) all its descendants; null if none. */
    public AustinNode[] getNodes(String name, boolean recursive) {
        List<AustinNode> found = new ArrayList<AustinNode>();
        if (recursive) {
            // All descendants, in document order.
            org.w3c.dom.NodeList l = element.getElementsByTagName(name);
            for (int i = 0; i < l.getLength(); i++) found.add(new AustinNode((Element) l.item(i)));
        } else {
            found.addAll(java.util.Arrays.asList(getChildren(name)));
        }
        // None found gives null, unlike getChildren, which gives an empty array.
        return found.isEmpty() ? null : found.toArray(new AustinNode[0]);
    }

    /** The text of the first child element of a name, or null. */
    public String getValue(String childName) {
        AustinNode[] c = getChildren(childName);
        // Null when there is no such child, "" when it has no text.
        return c.length == 0 ? null : c[0].getValue();
    }
}
