package trigo_content.view;

import austin.context.AustinContext;
import austin.jspTools.TableBean;
import austin.locale.ResourceList;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.RequiredValidator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * The screen of a category (category_attr.jsp): its name (the value of the hierarchy's path
 * attribute) and the values of the other nodes of the view, with the parents it is below.
 */
public class CategoryNodeView extends EntryNodeView {

    /**
     * The doit values are the actions this screen's form posts; DOIT_MODIFY is the default when
     * the request posts no doit.
     */
    public static final String DOIT_MODIFY = "modify_category";
    public static final String DOIT_VIEW_CATEGORY = "view_category";
    public static final String DOIT_NEW_CATEGORY = "new_category";
    public static final String DOIT_CLONE_CATEGORY = "clone_category";
    public static final String DOIT_SUBMIT_ADD_CATEGORY = "submit_add_category";
    public static final String DOIT_SUBMIT_UPDATE = "submit_update_category";
    public static final String DOIT_SUBMIT_CLONE_CATEGORY = "submit_clone_category";

    /** The input of the category's name. */
    public static final String CAT_NEW_NAME = "cat_new_name";

    private final ICategoryTree tree;
    private final ICategory category;

    public CategoryNodeView(AustinContext ctx, ServletRequest request, ICategoryTree tree, ICategory category, ICtgView view, Form form) {
        super(ctx, request, category, view, form, DOIT_MODIFY);
        this.tree = tree;
        this.category = category;
    }

    /** The nodes shown: those of the view, but the path attribute, which is the name. */
    private static List nodes(ICategoryTree tree, ICtgView view) {
        List<INode> nodes = new ArrayList<INode>();
        INode path = tree.getPathAttribute();
        ISpec spec = tree.getSpec();
        // With no view, the hierarchy spec's nodes are shown; with neither a view nor a spec, only
        // the name and paths are shown.
        List all = view != null ? view.getNodes() : spec == null ? new ArrayList() : spec.getNodes();
        for (Object o : all) {
            INode n = (INode) o;
            // Only leaf nodes below a root are shown. The path attribute is left out by id, not by
            // instance, because it is edited as the Name input.
            if ((path == null || n.getId() != path.getId()) && n.getParent() != null && n.getChildren().isEmpty()) nodes.add(n);
        }
        return nodes;
    }

    /** Takes the values the request posts for the nodes of the category's hierarchy into the category. */
    public static void setAttributeValues(ICategory category, AustinContext ctx, ServletRequest request, int classType,
            StringBuffer errors, StringBuffer results, boolean all) {
        ISpec spec = category.getSpec();
        // Values are read for every node of the spec, not only for those the view shows. A node
        // the request does not post keeps its values.
        if (spec != null) readValues(category, request, spec.getNodes());
    }

    /** The category's table: its name, its paths and the values of the view's nodes, as inputs when it may be modified. */
    public String displayViewTable(String title, boolean canModify, boolean isClone) {
        TableBean tb = new TableBean(null, ctx, ResourceList.PAGE_OBJ_CATEGORY_ATTR, title, 2, null, null);
        tb.setType(TableBean.TYPE_PROPERTIES);
        // A clone starts with an empty name, so the required validator rejects it until a new name
        // is typed.
        TextInputCtrl name = new TextInputCtrl(ctx, CAT_NEW_NAME, isClone ? "" : category.getName(), 40);
        name.setDisabled(!canModify);
        form.addCtrl(name);
        name.addValidator(new RequiredValidator(name, "The category must have a name."));
        tb.addRow(new String[] {"Name <img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 "
            + "align='absmiddle' border='0'>", name.toString()});
        StringBuffer paths = new StringBuffer();
        for (Object o : category.getFullDisplayPathsAndRawPathsSorted(ctx.getCategoryDisplayPathDelimiter(), "/")) {
            String p = ((String[]) o)[0];
            // Element 0 of each entry is the display path. Empty paths are skipped, and the Path
            // row is left out when none remain.
            if (p.length() > 0) paths.append(StringUtils.escapeForHTML(p)).append("<br>");
        }
        if (paths.length() > 0) tb.addRow(new String[] {"Path", paths.toString()});
        for (Object o : nodes(tree, view)) {
            INode n = (INode) o;
            tb.addRow(new String[] {label(n), inputs(n, canModify)});
        }
        // The hidden doit is escaped because the constructor may have taken it from the request.
        return (ctrInfoExtra == null ? "" : ctrInfoExtra.toString()) + "<input type=hidden name=doit value='"
            + StringUtils.escapeForHTML(doit) + "'>" + tb.displayTable();
    }
}
