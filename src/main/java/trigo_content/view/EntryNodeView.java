package trigo_content.view;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.QueryExec;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.gendb.GenCtgSpecPartTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.ButtonList;
import austin.util.StringUtils;
import austin.web.webobjects.Form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;
import trigo_content.interfaces.IItem;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.IUnique;

/**
 * The screen of an entry (an item, a category): the values of the nodes of a view, as inputs named
 * node_&lt;node id&gt; in the page's form (one input a value, one empty more for a node of several
 * values), the invalid ones marked, with the doit the form posts. A subclass lays out the table.
 */
public abstract class EntryNodeView {

    /** The prefix of the names of the value inputs. */
    public static final String NODE_PREFIX = "node_";

    protected final AustinContext ctx;
    protected final ServletRequest request;
    protected final IEntry entry;
    protected final ICtgView view;
    protected final Form form;
    protected String doit;
    protected List invalidAttribs = new ArrayList();
    protected StringBuffer ctrInfoExtra;

    protected EntryNodeView(AustinContext ctx, ServletRequest request, IEntry entry, ICtgView view, Form form, String defaultDoit) {
        this.ctx = ctx;
        this.request = request;
        this.entry = entry;
        this.view = view;
        this.form = form;
        // A doit posted by the request takes precedence over defaultDoit.
        this.doit = StringUtils.checkString(request.getParameter("doit"), defaultDoit);
    }

    /** The doit the view's form posts. */
    public String getDoit() {
        return doit;
    }

    public void setDoit(String doit) {
        this.doit = doit;
    }

    public boolean isTabView() {
        return view != null && view.isTabView();
    }

    /** The errors of the last save, each naming the path of the node it is about. */
    public void setInvalidAttribs(List invalidAttribs) {
        // A null list is replaced by an empty one, so isInvalid can iterate over it unchecked.
        this.invalidAttribs = invalidAttribs == null ? new ArrayList() : invalidAttribs;
    }

    /** HTML shown above the entry in a tab view. */
    public void setEntryPaneCtrInfoExtra(StringBuffer html) {
        ctrInfoExtra = html;
    }

    /** The attribute of a container naming the entry preview script (in ENTRY_PREVIEW_SCRIPTS_DIR) of its entries. */
    public static final String PREVIEW_SCRIPT_ATTRIBUTE = "ENTRY_PREVIEW_SCRIPT";

    /**
     * The button showing the entry (kept in the session) in the entry preview window, through the
     * entry preview script its container names (kept in the session too).
     */
    public String getPreviewEntryCtrl2() {
        java.util.ArrayList scripts = entry.getContainer().getAttributeValues(PREVIEW_SCRIPT_ATTRIBUTE);
        // Only the container's first script value counts. With none, null is stored under the key.
        ctx.getSessionContext().saveIntoSession(austin.enum_.gen.SessionBeanEnum.SCRIPT_ENUM.db, scripts.isEmpty() ? null : scripts.get(0));
        return UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), "preview the entry",
            "onClick='openTrigoPopupWin(\"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTRY_PREVIEW) + "\"); return false'", true);
    }

    public void getPreviewEntryCtrl(ButtonList buttons) {
        buttons.addButton(getPreviewEntryCtrl2());
    }

    /** The scripts of the attributes' options menu (AttrOptions.showMenu) and of what its items call. */
    public static final String ATTR_OPTIONS_SCRIPTS = "<script src='/veltero/renderingutils.jsp'></script><script src='/js/attrOptions.js'></script>";

    /**
     * Whether each label opens its attribute's options menu (the screen loads ATTR_OPTIONS_SCRIPTS),
     * and whether the menu spell checks the attribute's input (one that may be edited).
     */
    protected boolean attrOptions;
    protected boolean spellCheck;

    public void setAttrOptions(boolean attrOptions, boolean spellCheck) {
        this.attrOptions = attrOptions;
        this.spellCheck = spellCheck;
    }

    /**
     * The label (html) of a node of an entry as the link opening the node's options menu: its
     * inheritance paths (an item's), the source of its value, the entries inheriting from it, its help
     * (the node's description) and the spell check of its text input (field, null: none).
     */
    public static String attrOptions(AustinContext ctx, IEntry entry, INode node, String field, String html) throws Exception {
        boolean cat = entry instanceof ICategory;
        int ctrId = ((IUnique) entry.getContainer()).getId();
        int entryId = ((IUnique) entry).getId();
        // src is {id, container id, 1 for an item or 0 for a category}. A null src is passed to
        // the script as -1, -1 and as no source.
        int[] src = inheritanceSource(ctx, entry, node);
        String name = node.getEntryNodeDisplayName(ctx);
        String help = StringUtils.checkString((String) node.getAttributeValue(SchemaFacetEnum.DESCRIPTION_ENUM.db));
        // Spell check is offered only for string nodes that have an input field to check.
        boolean spell = field != null && node.getAttrType() == BasicTypeEnum.STRING_ENUM;
        // The id|name|kind part is URL-encoded in UTF-8, then JS-escaped for its quoted literal.
        // The whole script is HTML-escaped last (226) because it sits in a double-quoted onclick
        // attribute. The order of these escapes matters.
        String js = "AttrOptions.showMenu(" + node.getId() + ", " + ctrId + ", " + entryId + ", 999999999, " + (src == null ? "-1, -1" : src[0]
            + ", " + src[1]) + ", " + cat + ", " + (src != null && src[2] == 1) + ", 'popup', 'exit', '" + StringUtils.escapeForJS(
            java.net.URLEncoder.encode(node.getId() + "|" + name + "|" + (cat ? "CATEGORY_TREE" : "CATALOG"), "UTF-8")) + "', '"
            + StringUtils.escapeForJS(StringUtils.checkString(field)) + "', '" + StringUtils.escapeForJS(help) + "', " + !cat + ", " + (src != null)
            + ", " + (entryId >= 0) + ", " + (help.length() > 0) + ", " + spell + ", false); return false";
        return "<a href='#' title='Options of this attribute' onclick=\"" + StringUtils.escapeForHTML(js) + "\">" + html + "</a>";
    }

    /**
     * The entry a node's value comes from by the first inheritance rule of the entry's container
     * holding the node: along the rule's paths, the first that holds a value of it of the categories
     * of an item (or the parents of a category), nearest first, and of the item whose primary key the
     * item's inheritance key names; {id, container id, 1 an item or 0 a category}, or null.
     */
    private static int[] inheritanceSource(AustinContext ctx, IEntry entry, INode node) throws Exception {
        boolean cat = entry instanceof ICategory;
        int ctrId = ((IUnique) entry.getContainer()).getId();
        int[] rules = (int[]) QueryExec.getInhRuleIdsByNodeIdQ(ctx, node.getId(), cat ? -1 : ctrId, cat ? ctrId : -1, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT,
            GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT, GenCtgSpecPartTable.CURRENT).execute(Int1DProcessor.inst());
        // There is no source when no rule holds the node, or when the entry is unsaved (negative
        // id). The rule query still runs first.
        if (rules.length == 0 || ((IUnique) entry).getId() < 0) return null;
        // Only the first rule's paths are followed, in the order the query returns them. The first
        // path yielding a value wins.
        for (String[] p : QueryExec.getInhRulePaths(ctx, rules[0], GenCtgSpecPartTable.CURRENT)) {
            int pathId = Integer.parseInt(p[1]);
            if (ContainerTypeEnum.CATALOG_ENUM.db.equals(p[2])) {
                ICatalog own = cat ? null : ((IItem) entry).getCatalog();
                // A catalog path needs the item's own catalog to define an inheritance key, and
                // the item to hold a key value. Only the first key value is used.
                List key = own == null || !own.hasInheritanceDefined() ? new ArrayList() : entry.getValues(own.getInheritanceKeyNodeId());
                if (key.isEmpty()) continue;
                ICatalog c = ctx.getCatalogMgr().getCatalogById(pathId);
                int id = ((trigo_content.common.Catalog) c).getItemIdByPrimaryKey(key.get(0).toString());
                if (id >= 0 && !c.getItemById(id).getValues(node.getId()).isEmpty()) return new int[] {id, pathId, 1};
            } else if (!cat || ((ICategory) entry).getCategoryTreeId() == pathId) {
                ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(pathId);
                List<ICategory> next = new ArrayList<ICategory>();
                if (cat) next.addAll(((ICategory) entry).getParents().values());
                else for (Object id : ((IItem) entry).getCategoryIdsForCategoryTreeId(pathId)) next.add(tree.getCategory((Integer) id));
                // next grows while it is read, so this is a breadth-first walk: all entries at one
                // distance are checked before their parents. A category reachable by two routes is
                // queued once for each route.
                for (int i = 0; i < next.size(); i++) {
                    if (!next.get(i).getValues(node.getId()).isEmpty()) return new int[] {next.get(i).getId(), pathId, 0};
                    next.addAll(next.get(i).getParents().values());
                }
            }
        }
        return null;
    }

    /** Whether an error of the last save is about the node. */
    protected boolean isInvalid(INode node) {
        for (Object e : invalidAttribs) {
            // A match needs the error text to contain ": <path> ". An error worded any other way
            // marks no node.
            if (String.valueOf(e).indexOf(": " + node.getPath() + " ") >= 0) return true;
        }
        return false;
    }

    /** The label of a node: its name below the root, marked when a value is required. */
    protected String label(INode node) {
        String l = StringUtils.escapeForHTML(node.getEntryNodeDisplayName(ctx));
        if (node.isRequired()) l += " <img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'>";
        if (attrOptions) {
            try {
                // The spell check field is given only when the view lets the node be edited.
                boolean editable = spellCheck && (view == null || view.isEditable(node));
                l = attrOptions(ctx, entry, node, editable ? NODE_PREFIX + node.getId() : null, l);
            } catch (Exception e) {
                // The checked exception is wrapped so label can be called where strings are built.
                throw new IllegalStateException("The options of " + node.getPath() + " could not be read", e);
            }
        }
        return isInvalid(node) ? "<font color='#cc0000'>" + l + "</font>" : l;
    }

    /** The inputs of the values of a node: a drop-down of an enumeration, else text fields; disabled where the view shows the node only. */
    protected String inputs(INode node, boolean editable) {
        List values = entry.getValues(node.getId());
        String name = NODE_PREFIX + node.getId();
        try {
            // The view can only narrow editable; it never makes a read-only call editable.
            editable = editable && (view == null || view.isEditable(node));
        } catch (Exception e) {
            throw new IllegalStateException("The view " + view.getName() + " could not be read", e);
        }
        String disabled = editable ? "" : " disabled";
        java.util.Collection enumeration = node.getAttributeValues(austin.enum_.gen.SchemaFacetEnum.STRING_ENUMERATION_ENUM.db);
        StringBuffer b = new StringBuffer();
        // A node of several values gets one input per value plus one empty input for adding
        // another. Example: 2 values give 3 inputs. The count is not capped at the maximum. A
        // single-valued node gets one input showing the first value.
        int count = node.getMaxOccurrence() > 1 ? values.size() + 1 : 1;
        for (int i = 0; i < count; i++) {
            String v = i < values.size() ? values.get(i).toString() : "";
            if (i > 0) b.append("<br>");
            if (!enumeration.isEmpty()) {
                // Browsers do not post disabled controls, so readValues leaves those nodes
                // unchanged. The empty option lets a value be cleared.
                b.append("<select class='form' name='").append(name).append("'").append(disabled).append("><option value=''></option>");
                for (Object o : enumeration) {
                    // An option has no value attribute, so the browser posts its text, which is
                    // the enumeration value. It is selected on an exact string match.
                    b.append("<option").append(o.toString().equals(v) ? " selected" : "").append(">")
                        .append(StringUtils.escapeForHTML(o.toString())).append("</option>");
                }
                b.append("</select>");
            } else {
                b.append("<input class='form' type=text size=40 name='").append(name).append("' value='")
                    .append(StringUtils.escapeForHTML(v)).append("'").append(node.getMaxLength() > 0 ? " maxlength=" + node.getMaxLength() : "")
                    .append(disabled).append('>');
            }
        }
        return b.toString();
    }

    /** Takes the values of the view's nodes the request posts into the entry (nodes it does not post keep theirs). */
    protected static void readValues(IEntry entry, ServletRequest request, List nodes) {
        for (Object o : nodes) {
            INode n = (INode) o;
            String[] posted = request.getParameterValues(NODE_PREFIX + n.getId());
            // A node that is not posted keeps its values. A node posted with only blanks gets an
            // empty list, which clears it. Values are trimmed.
            if (posted == null) continue;
            List<String> values = new ArrayList<String>();
            for (String p : posted) {
                if (p.trim().length() > 0) values.add(p.trim());
            }
            entry.setValues(n.getId(), values);
        }
    }

    protected StringBuffer topExtra;
    protected StringBuffer uomExtra;
    protected StringBuffer viewInfoExtra;

    /** HTML shown above the entry in a tab view (its categories). */
    public void setEntryPaneTopExtra(StringBuffer html) {
        topExtra = html;
    }

    /** HTML shown with the entry in a tab view (the unit of measure browser). */
    public void setEntryPaneUOMExtra(StringBuffer html) {
        uomExtra = html;
    }

    /** HTML shown above the entry's values in a tab view (its preview and view controls). */
    public void setEntryPaneViewInfoExtra(StringBuffer html) {
        viewInfoExtra = html;
    }

    /**
     * Takes the values of a view's nodes the request posts into an item (those it does not post keep
     * theirs); with no view, those of the item's spec.
     */
    public static void setAttributeValues(trigo_content.interfaces.IItem item, ServletRequest request, AustinContext ctx, int classType,
            StringBuffer errorMsg, StringBuffer resultMsg, boolean isBulk, ICtgView view) {
        // With no view, every node of the item's spec is read.
        readValues(item, request, view != null ? view.getNodes() : item.getSpec().getNodes());
    }
}
