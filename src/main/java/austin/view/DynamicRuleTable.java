package austin.view;

import austin.context.AustinContext;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.util.ButtonList;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecDriven;

import javax.servlet.ServletRequest;
import java.util.Iterator;

/**
 * The rule editor: the text of a script (a rule, an expression) in a text area of the form, the
 * attributes it may refer to (those of the object's spec and of a spec, each written as its
 * reference pattern, in HTML, with "#s" standing for the attribute's path) which a click inserts, and the
 * editor's buttons.
 */
public class DynamicRuleTable {

    /**
     * Holds no state; getHTML is static.
     */
    private DynamicRuleTable() {
    }

    /**
     * The text area shows the text the form posted in it (the editor checking it on the server), else the rule.
     * @param container the object (catalog...) whose attributes the script reads, or null
     * @param spec a spec whose attributes the script reads, or null
     * @param parentName the attribute the script is for, or null
     * @param resultName the variable the script sets, in HTML, or null
     */
    public static String getHTML(AustinContext ctx, Form form, ServletRequest request, String field, int rows,
                                 ISpecDriven container, String containerRef, ISpec spec, String specRef,
                                 DynamicRuleTypeEnum type, String rule, String parentName, String resultName,
                                 boolean viewOnly, ButtonList buttons) {
        // The text area's JavaScript path, which the reference links append to. For example, form
        // "f" and field "rule" give "document.f.rule".
        String fieldRef = "document." + form.getName() + "." + field;
        // With no request, posted stays null and the rule fills the text area.
        String posted = request == null ? null : request.getParameter(field);
        StringBuffer b = new StringBuffer("<table border=0 cellspacing=0 cellpadding=4><tr><td colspan=2><b>")
            .append(type == null ? "" : type.toString(ctx)).append("</b>");
        if (parentName != null) b.append(" of ").append(StringUtils.escapeForHTML(parentName));
        if (resultName != null) b.append(" (its result is the variable <b>").append(resultName).append("</b>)");
        // Text the form posted takes the place of the rule, and a null rule shows as empty. The
        // text is escaped so it cannot end the textarea early.
        b.append("</td></tr><tr valign=top><td><textarea name='").append(field).append("' rows=").append(rows).append(" cols=70")
            .append(viewOnly ? " readonly" : "").append(">").append(StringUtils.escapeForHTML(StringUtils.checkString(posted, StringUtils.checkString(rule, ""))))
            .append("</textarea></td><td nowrap>");
        // The container's attributes come from its spec and are listed before those of spec.
        if (container != null) references(b, container.getSpec(), containerRef, fieldRef, viewOnly);
        if (spec != null) references(b, spec, specRef, fieldRef, viewOnly);
        b.append("</td></tr>");
        if (buttons != null) b.append("<tr><td colspan=2>").append(buttons.display()).append("</td></tr>");
        return b.append("</table>").toString();
    }

    private static void references(StringBuffer b, ISpec spec, String pattern, String fieldRef, boolean viewOnly) {
        b.append("<b>").append(StringUtils.escapeForHTML(spec.getName())).append("</b><br>");
        for (Iterator it = spec.getNodes().iterator(); it.hasNext();) {
            INode n = (INode) it.next();
            // Nodes with no parent are left out, so the spec's root is never offered.
            if (n.getParent() == null) continue;
            // ref is the raw path for the script and shown is the HTML-escaped one. With a null
            // pattern a reference is the bare path. For example, pattern "x(\"#s\")" and path
            // "a/b" give x("a/b").
            String ref = StringUtils.checkString(pattern, "#s").replace("#s", n.getPath());
            String shown = StringUtils.checkString(pattern, "#s").replace("#s", StringUtils.escapeForHTML(n.getPath()));
            // A read-only editor lists the references as plain text, with no links.
            if (viewOnly) {
                b.append(shown);
            } else {
                // ref is escaped for a single-quoted JavaScript string, then its double quotes
                // become &quot; because the onclick attribute is double-quoted.
                b.append("<a href='#' onclick=\"").append(fieldRef).append(".value += '").append(StringUtils.escapeForJS(ref).replace("\"", "&quot;"))
                    .append("'; return false\">").append(shown).append("</a>");
            }
            b.append("<br>");
        }
    }
}
