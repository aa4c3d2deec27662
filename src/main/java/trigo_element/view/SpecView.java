/*
 * Turns one post into an edit of an in-memory spec and then redraws the whole editor. getHTML
 * copies the posted fields into the spec through takeFields. It shifts the requested node path if
 * that step renamed the node, then hands the action to act. After that it draws the header, the
 * node tree and the detail panel of the selected node, and writes hidden fields that the next post
 * reads back. The instance keeps selectedPath and error from one call to the next. Changes stay in
 * memory until save_spec calls toDB.
 */
package trigo_element.view;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.enum_.gen.SpecAttributeEnum;
import austin.enum_.gen.SpecFileTypeEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.ButtonList;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditNodeGroupAssociationsWA;
import austin.web.webactions.gen.EditSubNodeSpecAssociationsWA;
import trigo_element.common.Spec;
import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecView;

import javax.servlet.http.HttpServletRequest;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The spec editor: the spec's own fields, its tree of nodes, and the facets of the node chosen
 * (node_path). Each post first takes the fields shown, then does the action asked (doit): save_spec,
 * delete_spec, new_node (a child, or the copy of sub_spec_id), delete_node, move_up, move_down,
 * add_attr and rem_attr (node_attr_name), set_pk, detail.
 */
public class SpecView implements ISpecView {

    /**
     * The spec is edited in place; every action changes this object, and only toDB writes it.
     */
    private final AustinContext ctx;
    private final IMutableSpec spec;
    private final boolean viewOnly;
    /**
     * Path of the node whose facets are shown; it carries over to the next request and falls back
     * to the root when it no longer resolves.
     */
    private String selectedPath;
    /**
     * Set only by fail and cleared at the start of each getHTML, so it describes the current post;
     * a failure in takeFields also keeps act from running.
     */
    private boolean error;

    /**
     * With viewOnly set, posted fields are never taken and no action is done; the page only
     * navigates between nodes.
     */
    public SpecView(AustinContext ctx, IMutableSpec spec, boolean viewOnly) {
        this.ctx = ctx;
        this.spec = spec;
        this.viewOnly = viewOnly;
    }

    public ISpec getSpec() {
        return spec;
    }

    /** Whether the last action failed. */
    public boolean hasErrorOccurred() {
        return error;
    }

    public String getHTML(HttpServletRequest req, ButtonList buttons) throws Exception {
        StringBuffer out = new StringBuffer();
        // Cleared here so that hasErrorOccurred reports this request only, not an earlier failure.
        error = false;
        spec.getRootNode();
        String action = StringUtils.checkString(req.getParameter("doit"), "");
        String path = StringUtils.checkString(req.getParameter("node_path"), "");
        // Only a post of this page carries spec_form (written below as a hidden field), so the
        // first display of the page skips reading fields.
        if (!viewOnly && req.getParameter("spec_form") != null) {
            // detail_path names the node whose fields the previous page showed, which may differ
            // from the node the action targets.
            String before = StringUtils.checkString(req.getParameter("detail_path"), "");
            String after = takeFields(req, out);
            // Shifts the target path if the shown node was renamed. For example, with before
            // "Root/a", after "Root/b" and path "Root/a/x", path becomes "Root/b/x". The added "/"
            // keeps "Root/ab" from matching the prefix "Root/a".
            if (after != null && (path.equals(before) || path.startsWith(before + "/"))) path = after + path.substring(before.length());
        }
        // When no action runs, the requested node is still selected if its path resolves, so
        // clicking a node works in view mode too.
        if (!viewOnly && !error) act(action, path, req, out);
        else if (path.length() > 0 && spec.getINode(path) != null) selectedPath = path;
        // Falls back to the root when nothing is selected or the selected node is gone, for
        // example when act got an unknown path.
        if (selectedPath == null || spec.getINode(selectedPath) == null) selectedPath = spec.getRootNode().getPath();
        out.append(header());
        out.append("<table border=0 cellspacing=0 cellpadding=4 width='100%'><tr valign='top'><td width='50%'>");
        out.append(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_TREE, "Attributes of " + html(spec.getName()), -1));
        out.append("<table border=0 cellspacing=0 cellpadding=2>");
        tree(spec.getRootNode(), 0, out);
        out.append("</table>").append(ctx.getGUIContext().getLook().endParagraph());
        out.append("</td><td>").append(detail(spec.getINode(selectedPath))).append("</td></tr></table>");
        // Read on the next post: spec_form makes getHTML take the fields, and detail_path tells
        // takeFields which node the facet fields belong to.
        out.append("<input type=hidden name=spec_form value=1><input type=hidden name=detail_path value='").append(html(selectedPath)).append("'>");
        // Both start empty; act reads node_attr_name as the facet to add or remove and sub_spec_id
        // as the spec to insert or look up.
        out.append("<input type=hidden name=node_attr_name value=''><input type=hidden name=sub_spec_id value=''>");
        // Export links and the view and delete buttons need a spec that already has an id above 0.
        if (spec.getId() > 0) {
            // Whatever follows "?" in the page URL is dropped before this page's own parameters
            // are appended.
            String export = Tools.getURL(ctx, ResourceList.PAGE_OBJ_IMPEXP_SPEC).split("\\?")[0] + "?spec_ids=" + spec.getId() + "&doit=";
            buttons.addButton("<a href='" + export + "exportXML' target='_blank'>Export as XML</a>");
            buttons.addButton("<a href='" + export + "exportXSD' target='_blank'>Export the XML schema</a>");
        }
        if (viewOnly) {
            if (spec.getId() > 0) buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON),
                "onclick='toggleEditView(false, " + spec.getId() + "); return false;'", true));
        } else {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='save_spec(); return false;'", true));
            if (spec.getId() > 0) {
                buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON),
                    "onclick='toggleEditView(true, " + spec.getId() + "); return false;'", true));
                buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                    "onclick='confirm_node_delete(\"delete_spec\", \"\", \"Spec " + js(spec.getName()) + "\"); return false;'", true));
            }
        }
        return out.toString();
    }

    /** Takes the spec's fields and the chosen node's fields from the form; returns the node's new path if it was renamed. */
    private String takeFields(HttpServletRequest req, StringBuffer out) {
        String name = req.getParameter("spec_name");
        if (name != null) spec.setName(name.trim());
        // Each of these three spec attributes is taken only when its field was posted; header
        // draws them only for file specs.
        for (String a : new String[] {SpecAttributeEnum.FILE_TYPE_ENUM.db, SpecAttributeEnum.DELIMITER_ENUM.db, SpecAttributeEnum.IGNORE_HEADER_ENUM.db}) {
            if (req.getParameter("spec_attr_" + a) != null) spec.setAttributeValue(a, req.getParameter("spec_attr_" + a));
        }
        // An unparsable value becomes -1, the same value as the "-" option that stands for no
        // primary key.
        if (req.getParameter("spec_pk") != null) spec.setPrimaryKeyAttribute(StringUtils.checkInt(req.getParameter("spec_pk"), -1));
        // With no detail_path, or one that no longer resolves, no node fields are read and no
        // rename happens.
        IMutableNode node = (IMutableNode) spec.getINode(StringUtils.checkString(req.getParameter("detail_path"), ""));
        if (node == null) return null;
        // Walks a copy of the facet names, so setting a facet inside the loop does not change the
        // set being walked.
        for (Object o : node.getAttributes().keySet().toArray()) {
            String facet = (String) o;
            String v = req.getParameter("facet_" + facet);
            // Only facets the node already has are read. Multi-valued ones are skipped because the
            // detail panel shows them as text with a popup link and no input.
            if (v != null && !SchemaFacetEnum.isMultiValued(facet)) node.setAttributeValue(facet, v.trim());
        }
        // A missing node_name keeps the current name, which counts as no rename.
        String nodeName = StringUtils.checkString(req.getParameter("node_name"), node.getName()).trim();
        if (!nodeName.equals(node.getName())) {
            // "/" separates the parts of a path, so a name holding it would break path lookups.
            if (nodeName.length() == 0 || nodeName.indexOf('/') >= 0) {
                fail(out, "A node name must not be empty nor hold a '/'");
            } else if (node.getParent() != null && spec.getINode(node.getParent().getPath() + "/" + nodeName) != null) {
                fail(out, "There is a node named " + html(nodeName) + " there already");
            } else {
                spec.renameNode(node.getPath(), nodeName);
                // The node object now holds its new path, which getHTML uses to shift the target
                // path.
                return node.getPath();
            }
        }
        return null;
    }

    private void act(String action, String path, HttpServletRequest req, StringBuffer out) throws Exception {
        // The action's node is selected by default; some branches below move the selection
        // elsewhere.
        IMutableNode node = (IMutableNode) spec.getINode(path);
        selectedPath = node == null ? null : node.getPath();
        String facet = StringUtils.checkString(req.getParameter("node_attr_name"), "");
        if ("save_spec".equals(action)) {
            if (spec.getName().length() == 0) {
                fail(out, "Please enter a name for the spec");
            } else if (spec.toDB(spec.getId() > 0 ? 2 : 0) > 0) {
                out.append(UtilBean.showResult(ctx, "Spec " + html(spec.getName()) + " saved"));
            } else {
                fail(out, "The spec could not be saved: its name is taken, or an attribute it no longer has is in use");
            }
        } else if ("delete_spec".equals(action)) {
            // A spec without an id above 0 is never passed to toDB and gets the failure message.
            if (spec.getId() > 0 && spec.toDB(1) > 0) out.append(UtilBean.showResult(ctx, "Spec " + html(spec.getName()) + " deleted"));
            else fail(out, "The spec could not be deleted: it is in use");
        } else if (EditSubNodeSpecAssociationsWA.DOIT.equals(action)) {
            int subId = StringUtils.checkInt(req.getParameter("sub_spec_id"), -1);
            String[][] holders = austin.db.QueryExec.getSpecsHoldingSubSpec(ctx, subId);
            StringBuffer list = new StringBuffer("Specs holding the sub-spec " + html(ctx.getCatalogMgr().getSpecNameById(subId)) + ":");
            for (String[] h : holders) {
                list.append(" <a href='' onclick='toggleEditView(true, ").append(h[0]).append("); return false;'>").append(html(h[1])).append("</a>");
            }
            out.append(UtilBean.showResult(ctx, holders.length == 0 ? list + " none" : list.toString()));
        } else if (node == null) {
            return;
        } else if ("new_node".equals(action)) {
            int subSpecId = StringUtils.checkInt(req.getParameter("sub_spec_id"), -1);
            ISpec sub = subSpecId < 0 ? null : ctx.getCatalogMgr().getSpecById(subSpecId);
            // A sub-spec is inserted under its root's name, so a child of that name already at
            // path blocks it.
            if (sub != null && spec.getINode(path + "/" + sub.getRootNode().getName()) != null) {
                fail(out, "There is a node named " + html(sub.getRootNode().getName()) + " there already");
            } else if (sub != null) {
                // The cast requires the edited spec to be a Spec; addSubSpec returns the inserted
                // node, which becomes selected.
                selectedPath = ((Spec) spec).addSubSpec(path, sub).getPath();
            } else {
                String name = "New_Node";
                // Picks the first free name: if "New_Node" and "New_Node_2" exist, i=2 is taken,
                // so i=3 gives "New_Node_3".
                for (int i = 2; spec.getINode(path + "/" + name) != null; i++) name = "New_Node_" + i;
                IMutableNode n = (IMutableNode) spec.newNode(path + "/" + name);
                // Every new plain node starts with a STRING type facet.
                n.setAttributeValue(SchemaFacetEnum.TYPE_ENUM.db, BasicTypeEnum.STRING_ENUM.db);
                selectedPath = n.getPath();
            }
        } else if ("delete_node".equals(action) && node.getParent() != null) {
            selectedPath = node.getParent().getPath();
            spec.removeNode(path);
        } else if ("move_up".equals(action)) {
            node.moveUp();
        } else if ("move_down".equals(action)) {
            node.moveDown();
        } else if ("set_pk".equals(action)) {
            spec.setPrimaryKeyAttribute(node.getId());
        } else if ("add_attr".equals(action) && SchemaFacetEnum.getEnumFromDbName(facet) != null) {
            // Only a known facet is added, and a facet already set keeps its value rather than
            // being reset to the default.
            if (!node.getAttributes().containsKey(facet)) node.setAttributeValue(facet, defaultValue(SchemaFacetEnum.getEnumFromDbName(facet)));
        } else if ("rem_attr".equals(action)) {
            // Setting null removes the facet, as IMutableNode defines.
            node.setAttributeValue(facet, null);
        }
    }

    /**
     * Failures in both takeFields and act go through here, so each one sets the flag and shows its
     * message.
     */
    private void fail(StringBuffer out, String msg) {
        error = true;
        out.append(UtilBean.showError(ctx, msg));
    }

    /** The value a facet starts with when it is added to a node. */
    private static Object defaultValue(SchemaFacetEnum f) {
        // Multi-valued facets start as an empty list, which the enumeration popup fills.
        // MAX_LENGTH starts at "100" and MAX_OCCURRENCE at "1"; any facet not listed starts as "".
        if (f.multiValued) return new java.util.ArrayList<Object>();
        if (f == SchemaFacetEnum.TYPE_ENUM) return BasicTypeEnum.STRING_ENUM.db;
        if (f == SchemaFacetEnum.MAX_LENGTH_ENUM) return "100";
        if (f == SchemaFacetEnum.MIN_OCCURRENCE_ENUM || f == SchemaFacetEnum.START_POSITION_ENUM || f == SchemaFacetEnum.END_POSITION_ENUM) return "0";
        if (f == SchemaFacetEnum.MAX_OCCURRENCE_ENUM) return "1";
        if (f == SchemaFacetEnum.LOCALIZED_ENUM) return "no";
        return "";
    }

    private String header() {
        StringBuffer b = new StringBuffer("<table border=0 cellspacing=0 cellpadding=3>");
        // In view mode every input is disabled; the fields are never taken then anyway.
        String dis = viewOnly ? " disabled" : "";
        b.append("<tr><td><b>Spec name</b></td><td><input type=text name=spec_name size=40 maxlength=256 value='")
            .append(html(spec.getName())).append("'").append(dis).append("></td></tr>");
        // A type that matches no SpecTypeEnum shows as "-" and gets no file fields.
        SpecTypeEnum type = SpecTypeEnum.getEnumFromDbName(spec.getType());
        b.append("<tr><td><b>Spec type</b></td><td>").append(type == null ? "-" : type.toString(ctx)).append("</td></tr>");
        if (type == SpecTypeEnum.FILE_SPEC_ENUM) {
            b.append("<tr><td><b>File type</b></td><td>").append(select("spec_attr_" + SpecAttributeEnum.FILE_TYPE_ENUM.db,
                SpecFileTypeEnum.dbNames, spec.getAttributeValue(SpecAttributeEnum.FILE_TYPE_ENUM.db), dis)).append("</td></tr>");
            b.append("<tr><td><b>Delimiter</b></td><td><input type=text size=3 name='spec_attr_").append(SpecAttributeEnum.DELIMITER_ENUM.db)
                .append("' value='").append(html(StringUtils.checkString(spec.getAttributeValue(SpecAttributeEnum.DELIMITER_ENUM.db), "")))
                .append("'").append(dis).append("></td></tr>");
            b.append("<tr><td><b>Ignore header</b></td><td>").append(select("spec_attr_" + SpecAttributeEnum.IGNORE_HEADER_ENUM.db,
                new String[] {"false", "true"}, spec.getAttributeValue(SpecAttributeEnum.IGNORE_HEADER_ENUM.db), dis)).append("</td></tr>");
        }
        b.append("<tr><td><b>Primary key</b></td><td><select name=spec_pk").append(dis).append("><option value='-1'>-</option>");
        for (Iterator it = spec.getNodes().iterator(); it.hasNext();) {
            INode n = (INode) it.next();
            // The root is left out of the primary-key choices; any other node may be chosen.
            if (n.getParent() == null) continue;
            b.append("<option value='").append(n.getId()).append("'").append(n.getId() == spec.getPrimaryKeyAttribute() ? " selected" : "")
                .append(">").append(html(n.getEntryNodeDisplayName(ctx))).append("</option>");
        }
        return b.append("</select></td></tr></table>").toString();
    }

    /**
     * Draws depth-first, each child right after its parent and indented 18 px per level, so a node
     * at depth 2 sits 36 px in.
     */
    private void tree(INode n, int depth, StringBuffer b) {
        // Escaped for JavaScript and then for HTML, because it is placed inside a script string
        // that sits in an HTML attribute.
        String p = js(n.getPath());
        boolean selected = n.getPath().equals(selectedPath);
        b.append("<tr><td nowrap style='padding-left:").append(depth * 18).append("px'>")
            .append(ctx.getImage(n.getChildren().isEmpty() ? ResourceList.SPECS_IMAGE_IMG_LEAF : ResourceList.SPECS_IMAGE_IMG_FOLDER_CLOSED))
            .append(" <a href='' onclick='perform_node_action(\"detail\", \"").append(p).append("\"); return false;'>")
            .append(selected ? "<b>" : "").append(html(n.getName())).append(selected ? "</b>" : "").append("</a>");
        if (n.isRequired()) b.append(" <img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' title='Required' width=16 height=16 border=0>");
        if (n.getId() == spec.getPrimaryKeyAttribute()) b.append(" (primary key)");
        // The root shows no value type.
        b.append("</td><td>").append(n.getParent() == null ? "" : n.getAttrType().toString(ctx)).append("</td><td nowrap>");
        if (!viewOnly) {
            b.append(icon(ResourceList.SPECS_IMAGE_ADD_SPEC_NODE, "add_new_node(\"" + p + "\")"));
            // The root gets only the add icon: it cannot be removed or moved.
            if (n.getParent() != null) {
                b.append(icon(ResourceList.SPECS_IMAGE_REMOVE_SPEC_NODE, "confirm_node_delete(\"delete_node\", \"" + p + "\", \"Node " + js(n.getName()) + "\")"));
                b.append(icon(ResourceList.COMMON_IMAGE_UP_BUTTON, "perform_node_action(\"move_up\", \"" + p + "\")"));
                b.append(icon(ResourceList.COMMON_IMAGE_DOWN_BUTTON, "perform_node_action(\"move_down\", \"" + p + "\")"));
            }
        }
        b.append("</td></tr>");
        for (Iterator it = n.getChildren().iterator(); it.hasNext();) tree((INode) it.next(), depth + 1, b);
    }

    private String icon(int image, String onclick) {
        return "<a href='' onclick='" + onclick + "; return false;'>" + ctx.getImage(image) + "</a> ";
    }

    /** The facets of the chosen node, each with its field and its remove link, and the list of facets to add. */
    private String detail(INode n) throws Exception {
        // Draws one row per facet the node has, with an input chosen by the facet's kind, then the
        // list of facets that can still be added.
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_TREE,
            "Attribute " + html(n.getPath()), -1));
        String p = js(n.getPath());
        String dis = viewOnly ? " disabled" : "";
        b.append("<table border=0 cellspacing=0 cellpadding=3><tr><td><b>Name</b></td><td><input type=text name=node_name size=30 value='")
            .append(html(n.getName())).append("'").append(dis).append("></td><td></td></tr>");
        for (Iterator it = n.getAttributes().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String facet = (String) e.getKey();
            SchemaFacetEnum f = SchemaFacetEnum.getEnumFromDbName(facet);
            b.append("<tr><td><b>").append(f == null ? html(facet) : f.toString(ctx)).append("</b></td><td>");
            // Enumerations are shown as their collection's text with a popup link, so takeFields
            // reads no field for them.
            if (f != null && f.multiValued) {
                b.append(html(String.valueOf(e.getValue()))).append(" <a href='' onclick='open_enum_popup(\"").append(p).append("\", \"")
                    .append(facet).append("\"); return false;'>").append(viewOnly ? "view" : "edit").append("</a>");
            } else if (f == SchemaFacetEnum.TYPE_ENUM) {
                b.append(select("facet_" + facet, BasicTypeEnum.dbNames, (String) e.getValue(), dis));
            } else if (f == SchemaFacetEnum.LOCALIZED_ENUM) {
                b.append(select("facet_" + facet, new String[] {"no", "yes"}, (String) e.getValue(), dis));
            } else if (f != null && f.db.endsWith("_RULE")) {
                b.append("<pre>").append(html((String) e.getValue())).append("</pre><a href='' onclick='open_rule_editor(\"").append(p)
                    .append("\", \"").append(facet).append("\", \"").append(viewOnly ? "view" : "edit").append("\"); return false;'>")
                    .append(viewOnly ? "view" : "edit").append("</a>");
            } else {
                b.append("<input type=text size=30 name='facet_").append(facet).append("' value='").append(html((String) e.getValue()))
                    .append("'").append(dis).append(">");
            }
            b.append("</td><td>");
            if (!viewOnly) b.append(icon(ResourceList.SPECS_IMAGE_REMOVE_SPEC_NODE, "rem_node_detail(\"" + p + "\", \"" + facet + "\")"));
            b.append("</td></tr>");
        }
        if (!viewOnly) {
            b.append("<tr><td><select name=new_node_attr_name>");
            for (SchemaFacetEnum f : SchemaFacetEnum.getEnums()) {
                // SUB_SPEC is never offered here; neither is any facet the node already has.
                if (f != SchemaFacetEnum.SUB_SPEC_ENUM && !n.getAttributes().containsKey(f.db)) {
                    b.append("<option value='").append(f.db).append("'>").append(f.toString(ctx)).append("</option>");
                }
            }
            b.append("</select></td><td>").append(icon(ResourceList.SPECS_IMAGE_ADD_SPEC_NODE, "add_node_detail(\"" + p + "\")"))
                .append("</td><td></td></tr>");
        }
        b.append("</table>");
        if (!viewOnly) {
            b.append("<a href='' onclick='open_subspec_popup(\"").append(p).append("\"); return false;'>Add a sub-spec below this node</a><br>");
            if (n.getParent() != null) b.append("<a href='' onclick='perform_node_action(\"set_pk\", \"").append(p).append("\"); return false;'>Make it the primary key</a><br>");
        }
        // Group associations are keyed by stored ids, so the link appears only once both the node
        // and the spec have ids above 0.
        if (n.getId() > 0 && spec.getId() > 0) {
            b.append(new EditNodeGroupAssociationsWA(ctx, spec.getId(), n.getId(), n.getPath()).getSubmit("Attribute collections of this node")).append("<br>");
        }
        // The SUB_SPEC value is read as a spec id; a value that is not a number becomes -1.
        Object sub = n.getAttributeValue(SchemaFacetEnum.SUB_SPEC_ENUM.db);
        if (sub != null) {
            b.append(new EditSubNodeSpecAssociationsWA(ctx, StringUtils.checkInt(sub.toString(), -1)).getSubmit("Specs holding this sub-spec")).append("<br>");
        }
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }

    /**
     * The option equal to value is marked selected. When value is null or unmatched, none is
     * marked and the browser shows the first, for example "false" for an unset IGNORE_HEADER.
     */
    private static String select(String name, String[] values, String value, String dis) {
        StringBuffer b = new StringBuffer("<select name='").append(name).append("'").append(dis).append(">");
        for (String v : values) b.append("<option value='").append(v).append("'").append(v.equals(value) ? " selected" : "").append(">").append(v).append("</option>");
        return b.append("</select>").toString();
    }

    /**
     * In view mode the enumeration popup is opened with doit=readonly.
     */
    public String getFormJS(HttpServletRequest req) {
        return "<script language='JavaScript'>\n"
            + "function open_enum_popup(path, type) { openTrigoPopupWin('" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP)
            + "?nodepath=' + escape(path) + '&type=' + type" + (viewOnly ? " + '&doit=readonly'" : "") + ", 400, 500, 100, 100); }\n"
            // posted, not in the URL, so that the editor's own post (action=save, to its URL) is not read as the first action
            + "function open_rule_editor(path, type, action) { openTrigoPopupWin('', 500, 700, 100, 100).name = 'rule_editor';\n"
            + "    var f = document.createElement('form'); f.method = 'post'; f.target = 'rule_editor';\n"
            + "    f.action = '" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR) + "';\n"
            + "    var v = {nodepath: path, type: type, action: action};\n"
            + "    for (var n in v) { var i = document.createElement('input'); i.type = 'hidden'; i.name = n; i.value = v[n]; f.appendChild(i); }\n"
            + "    document.body.appendChild(f); f.submit(); }\n"
            + "function open_subspec_popup(path) { openTrigoPopupWin('" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SUB_SPEC_POPUP)
            + "?nodepath=' + escape(path), 400, 500, 100, 100); }\n"
            + "</script>\n";
    }

    private static String html(String s) {
        return StringUtils.escapeForHTML(s);
    }

    private static String js(String s) {
        // JavaScript escaping comes first because the browser decodes the HTML attribute before
        // the script sees the string.
        return html(StringUtils.escapeForJS(s));
    }
}
