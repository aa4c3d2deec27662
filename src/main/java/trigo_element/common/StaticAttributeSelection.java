package trigo_element.common;

import austin.context.AustinContext;
import austin.util.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection of given specs and nodes, as XML:
 * &lt;attributeSelection type="static"&gt;&lt;spec id="12"&gt;&lt;node id="34"/&gt;&lt;/spec&gt;&lt;spec id="56"/&gt;&lt;/attributeSelection&gt;.
 * A spec without nodes stands for the whole spec (node id -1).
 */
public class StaticAttributeSelection extends AttributeSelection {

    private final List<SpecNodeId> ids = new ArrayList<SpecNodeId>();
    private SpecNodeId firstAdded;

    public StaticAttributeSelection(AustinContext ctx, String xml) throws Exception {
        super(ctx, xml);
        // getElementsByTagName searches all descendants, not only direct children.
        NodeList specs = root.getElementsByTagName("spec");
        for (int i = 0; i < specs.getLength(); i++) {
            Element s = (Element) specs.item(i);
            // The id comes from checkInt with -1 passed as the fallback.
            int specId = StringUtils.checkInt(s.getAttribute("id"), -1);
            NodeList nodes = s.getElementsByTagName("node");
            if (nodes.getLength() == 0) ids.add(new SpecNodeId(specId, -1));
            for (int j = 0; j < nodes.getLength(); j++) {
                // A node without a usable id gets -1, the same id as the whole spec.
                ids.add(new SpecNodeId(specId, StringUtils.checkInt(((Element) nodes.item(j)).getAttribute("id"), -1)));
            }
        }
    }

    public List getSpecNodeIds() {
        // This is the live list, not a copy.
        return ids;
    }

    /** The first spec and node an AttrGroup.add of this selection added. */
    public SpecNodeId getFirstSpecNodeAdded() {
        return firstAdded;
    }

    void setFirstSpecNodeAdded(SpecNodeId id) {
        // Only the first call takes effect; later ones leave the value as it is.
        if (firstAdded == null) firstAdded = id;
    }
}
