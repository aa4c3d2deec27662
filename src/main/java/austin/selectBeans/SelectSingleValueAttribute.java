/*
 * Lets a step pick a single-valued attribute from the spec chosen in another step. A node counts
 * only if it has a parent, no children and a maximum occurrence of at most one. renderSelect lists
 * such nodes by id and path, and setValue accepts a posted id only if it names such a node of the
 * current spec. isSelected drops the choice once the other step's spec changes, and the parameter
 * and bean strings are built from the bean's type.
 */
package austin.selectBeans;

import austin.austinBeans.SpecAttributeBean;
import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * A step choosing an attribute of the spec of another step that holds one value (a leaf node of at
 * most one occurrence); titled after the bean's type. With noneAllowed, "None" may be chosen.
 */
public class SelectSingleValueAttribute extends SelectBean {

    private final SpecAttributeBean attrBean;
    private final SpecBean specBean;
    private final boolean noneAllowed;

    public SelectSingleValueAttribute(AustinContext ctx, SpecAttributeBean attrBean, SpecBean specBean, boolean noneAllowed) {
        super(ctx, attrBean, attrBean.getType());
        this.attrBean = attrBean;
        this.specBean = specBean;
        this.noneAllowed = noneAllowed;
    }

    private String key() {
        // For example, a type of "Key Attribute" gives key_attribute, so the parameter is
        // sb_attribute_key_attribute.
        return attrBean.getType().toLowerCase().replace(' ', '_');
    }

    public String getSelectBeanString() {
        return "select_attribute_" + key();
    }

    protected String getParamName() {
        return "sb_attribute_" + key();
    }

    /** Chosen, and an attribute of the spec now chosen (or none where allowed). */
    public boolean isSelected() {
        INode n = attrBean.getAttribute();
        // A null attribute counts only where None is allowed. Otherwise the node must belong to
        // the spec now chosen, so choosing another spec in the other step unselects this step.
        return attrBean.isSet() && (n == null ? noneAllowed : specBean.isSet() && n.getSpecId() == specBean.getSpecId());
    }

    protected void setValue(String posted) {
        int id = StringUtils.checkInt(posted, -1);
        ISpec spec = specBean.getBean();
        // A missing spec or a negative id gives no node.
        INode n = spec == null || id < 0 ? null : spec.getINode(id);
        // An id that is unknown or names a multi-valued node leaves the current attribute
        // unchanged; -1 clears it only when None is allowed.
        if (n != null && isSingleValued(n)) attrBean.setAttribute(n);
        else if (id < 0 && noneAllowed) attrBean.setAttribute(null);
    }

    private static boolean isSingleValued(INode n) {
        // A node without a parent is refused even when it is a leaf.
        return n.getParent() != null && n.getChildren().isEmpty() && n.getMaxOccurrence() <= 1;
    }

    protected String describe() {
        return attrBean.getAttribute() == null ? "None" : attrBean.getAttribute().getPath();
    }

    public String renderSelect() {
        ISpec spec = specBean.getBean();
        INode chosen = attrBean.getAttribute();
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        if (noneAllowed) b.append("<option value='-1'>None</option>");
        // With no spec chosen the list is empty, so only None, if allowed, is offered.
        for (Object o : spec == null ? java.util.Collections.emptyList() : spec.getNodes()) {
            INode n = (INode) o;
            if (!isSingleValued(n)) continue;
            // The selected option is marked by comparing the node with the stored one by
            // reference.
            b.append("<option value='").append(n.getId()).append("'").append(n == chosen ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(n.getPath())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
