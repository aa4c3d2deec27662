/*
 * Lists the company's inheritance rules, optionally narrowed to one container, and serves the form
 * that makes or edits one rule. The constructor carries out save and del inside a transaction
 * before anything is written out, and leaves the message in the request attribute showMessage.
 * display then writes either the rule form, for the new and edit actions, or the table. The form's
 * button script sets the hidden doit field to save and posts the form back to this console's page.
 */
package trigo_console.inheritance;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.gendb.GenCtgInrInheritanceRule;
import austin.gendb.GenCtgInrInheritanceRuleTable;
import austin.gendb.GenCtgSpecPartTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.util.ButtonList;
import austin.web.webactions.gen.EditAttributeGroupWA;
import austin.web.webactions.gen.EditInheritanceRuleWA;
import austin.web.webactions.gen.NewInheritanceRuleWA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;
import trigo_console.interfaces.IConsole;
import trigo_content.common.InheritanceRulesMgr;
import trigo_content.view.InheritanceView;
import trigo_element.common.AttrGroup;

/**
 * The inheritance rules of the company, or of the catalog or hierarchy the request names
 * (catalog_id, ctg_id or ctr_id): their name, the container whose entries inherit, the attribute
 * collection and the paths. Its form posts to its own page, which it serves by doit: new_rule and
 * edit_rule show a rule's form in place of the table, save writes the form, del deletes the rules
 * checked (del_grp_ids).
 */
public class InheritanceRulesConsole extends TableConsole implements IConsole {

    /**
     * Order matters: the first of these parameters that gives a non-negative id is the one the
     * table is filtered by.
     */
    private static final String[] CONTAINER_PARAMS = {"catalog_id", "ctg_id", "ctr_id"};

    /**
     * Read once by the constructor; display uses it again to choose between the rule form and the
     * table.
     */
    private final String doit;
    /**
     * Stays -1 when no container parameter gives a non-negative id, and is passed as is to
     * getByCompany.
     */
    private int containerId = -1;

    public InheritanceRulesConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws Exception {
        super(ctx, request, out, subMenu);
        // For example, with no catalog_id and ctg_id=7, containerId becomes 7 and ctr_id is never
        // read; a negative catalog_id falls through to the next parameter.
        for (String p : CONTAINER_PARAMS) if (containerId < 0) containerId = getIntParameter(p, -1);
        doit = getStringParameter("doit", "");
        // Only save and del write; any other doit changes only what display shows. If save or
        // delete throws, commit is skipped and the exception leaves the constructor.
        if ("save".equals(doit) || "del".equals(doit)) {
            ctx.getDBContext().useTransaction();
            request.setAttribute("showMessage", "save".equals(doit) ? save() : delete());
            ctx.getDBContext().commit();
        }
    }

    /**
     * Returns the message to show. An invalid form returns an error before anything is written.
     */
    private String save() throws Exception {
        String name = getStringParameter("inr_name", "").trim();
        // The value has the form "type:id" built in displayRule; the empty first option gives a
        // single element and fails the length check below.
        String[] container = getStringParameter("inr_container", "").split(":");
        int group = getIntParameter("inr_grp_id", -1);
        if (name.length() == 0 || container.length != 2 || group < 0) {
            return UtilBean.showError(ctx, "An inheritance rule needs a name, a catalog or hierarchy and an attribute collection.");
        }
        // -1 for a new rule, which is what displayRule writes into inr_id when there is no rule.
        int id = getIntParameter("inr_id", -1);
        // Holds the p[0] values of the paths checked for removal; an absent parameter gives an
        // empty list, so every current path is kept.
        List<String> removed = Arrays.asList(request.getParameterValues("del_path") == null ? new String[0] : request.getParameterValues("del_path"));
        List<String[]> paths = new ArrayList<String[]>();
        if (id >= 0) {
            // Each current path not checked for removal is kept as the pair {p[2], p[1]}, in the
            // same list as the path being added.
            for (String[] p : QueryExec.getInhRulePaths(ctx, id, GenCtgSpecPartTable.CURRENT)) if (!removed.contains(p[0])) paths.add(new String[] {p[2], p[1]});
        }
        // Only one path can be added per save; the empty option of add_path splits to one element
        // and adds nothing.
        String[] added = getStringParameter("add_path", "").split(":");
        if (added.length == 2) paths.add(added);
        // A non-numeric id after the colon makes Integer.parseInt throw, which skips the
        // constructor's commit.
        InheritanceRulesMgr.save(ctx, id, name, container[0], Integer.parseInt(container[1]), group, paths);
        return UtilBean.showResult(ctx, "The inheritance rule [" + html(name) + "] was saved.");
    }

    /**
     * Each checked id is looked up within the current company, so an id that does not belong to it
     * gives null and is skipped. A non-numeric id makes parseInt throw.
     */
    private String delete() throws Exception {
        String[] ids = request.getParameterValues("del_grp_ids");
        for (String id : ids == null ? new String[0] : ids) {
            GenCtgInrInheritanceRule rule = GenCtgInrInheritanceRuleTable.getById(ctx, ctx.getCompanyId(), Integer.parseInt(id));
            if (rule != null) InheritanceRulesMgr.delete(ctx, rule.getId());
        }
        return UtilBean.showResult(ctx, "The inheritance rules checked were deleted.");
    }

    protected String getFormName() {
        return "table_bean_form";
    }

    /**
     * The form posts back to this console's own page, where the constructor reads doit.
     */
    protected int getActionPage() {
        return ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE;
    }

    /**
     * Writes every container parameter present in the request, not only the one that set
     * containerId, so the same filter comes back after a post.
     */
    public String getBackLinkParameters() {
        StringBuffer b = new StringBuffer();
        for (String p : CONTAINER_PARAMS) if (request.getParameter(p) != null) b.append(hidden(p, request.getParameter(p)));
        return b.toString();
    }

    /**
     * The hidden doit field is the one that save_rule sets before submitting.
     */
    public void startTableForm(boolean withDoit) throws Exception {
        startTableForm();
        if (withDoit) out.println(hidden("doit", ""));
        out.println(getBackLinkParameters());
    }

    public void display() throws Exception {
        if (NewInheritanceRuleWA.DOIT.equals(doit) || EditInheritanceRuleWA.DOIT.equals(doit)) displayRule();
        else super.display();
    }

    protected TableBean getTable() throws Exception {
        TableBean tb = new TableBean(request, ctx, subMenu, "Inheritance Rules", 5,
            new String[] {"", "Name", "Inheriting", "Attribute Collection", "Paths"}, null, "");
        tb.setMsgIfEmpty("There are no inheritance rules.");
        for (GenCtgInrInheritanceRule r : GenCtgInrInheritanceRuleTable.getByCompany(ctx, ctx.getCompanyId(), containerId)) {
            // The container type decides the name lookup: catalog names for catalogs, category
            // tree names for everything else.
            boolean catalog = ContainerTypeEnum.CATALOG_ENUM.db.equals(r.getContainerType());
            String container = catalog ? ctx.getCatalogMgr().getCatalogNameById(r.getContainerId())
                : ctx.getCatalogMgr().getCategoryTreeNameById(r.getContainerId());
            tb.addRow(new String[] {"<input type=checkbox name=del_grp_ids value='" + r.getId() + "'>",
                new EditInheritanceRuleWA(ctx, r.getId()).getSubmit(html(r.getName())),
                ContainerTypeEnum.getEnumFromDbName(r.getContainerType()).toString(ctx) + " " + html(container),
                new EditAttributeGroupWA(ctx, r.getAttrGroupId()).getSubmit(html(AttrGroup.getNameById(ctx, r.getAttrGroupId()))),
                InheritanceView.getHierarchicalViewForRuleVersion(ctx, r.getId(), GenCtgSpecPartTable.CURRENT, false, Collections.EMPTY_LIST, Collections.EMPTY_LIST)});
        }
        return tb;
    }

    /** The form of the rule of the request (a new one without inr_id). */
    private void displayRule() throws Exception {
        // getById returns null when the id matches no rule of the company, and displayRule then
        // shows the empty form of a new rule.
        int id = new EditInheritanceRuleWA(ctx, request).getRuleId();
        GenCtgInrInheritanceRule rule = GenCtgInrInheritanceRuleTable.getById(ctx, ctx.getCompanyId(), id);
        List<String[]> containers = new ArrayList<String[]>();
        // Option values use the "type:id" form that save splits on ':'; the label is the type's
        // name followed by c[2].
        for (String[] c : QueryExec.getContainersOfCompany(ctx, ctx.getCompanyId())) {
            containers.add(new String[] {c[0] + ":" + c[1], ContainerTypeEnum.getEnumFromDbName(c[0]).toString(ctx) + " " + c[2]});
        }
        List<String[]> groups = new ArrayList<String[]>();
        // Only attribute groups of the inheritance type can be chosen.
        for (String[] g : AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.INHERITANCE_ENUM)) groups.add(g);
        TableBean t = new TableBean(request, ctx, subMenu, rule == null ? "New Inheritance Rule" : "Inheritance Rule", 2, new String[0], null, "");
        // The hidden inr_id is -1 for a new rule, so save creates a rule rather than changing one.
        t.addRow(new String[] {"Name", "<input name=inr_name size=40 maxlength=256 value='" + html(rule == null ? "" : rule.getName()) + "'>"
            + hidden("inr_id", rule == null ? -1 : id)});
        // The preselected value uses the same "type:id" form as the options, so select can match
        // it exactly.
        t.addRow(new String[] {"Catalog or hierarchy inheriting",
            select("inr_container", containers, rule == null ? "" : rule.getContainerType() + ":" + rule.getContainerId())});
        t.addRow(new String[] {"Attribute collection", select("inr_grp_id", groups, rule == null ? "" : "" + rule.getAttrGroupId())});
        // A new rule has no paths yet; this view is asked for with true, whereas the table asks
        // for it with false.
        if (rule != null) {
            t.addRow(new String[] {"Paths (check to remove)",
                InheritanceView.getHierarchicalViewForRuleVersion(ctx, id, GenCtgSpecPartTable.CURRENT, true, Collections.EMPTY_LIST, Collections.EMPTY_LIST)});
        }
        t.addRow(new String[] {"Add a path", select("add_path", containers, "")});
        out.println(t.displayTable());
        out.println(getButtons());
        out.println(getJS());
    }

    /** A drop-down of the options (value, label), with an empty first one. */
    private static String select(String name, List<String[]> options, String selected) {
        // The empty first option posts '' when nothing is chosen, which save treats as missing or
        // as no path to add.
        StringBuffer b = new StringBuffer("<select name=" + name + "><option value=''></option>");
        for (String[] o : options) {
            // The raw value is compared with selected; only the written HTML is escaped.
            b.append("<option value='").append(html(o[0])).append(o[0].equals(selected) ? "' selected>" : "'>").append(html(o[1])).append("</option>");
        }
        return b.append("</select>").toString();
    }

    /** The button saving the rule's form. */
    public ButtonList getButtons() {
        ButtonList buttons = new ButtonList();
        // The onclick returns false, so the button's own submit does not happen; save_rule sets
        // doit first and then submits.
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='save_rule(); return false;'", true));
        return buttons;
    }

    public String getJS() {
        // Needs the hidden doit field that startTableForm(true) writes; without it f.doit is
        // undefined and the script fails.
        return "<script language=\"JavaScript\">\nfunction save_rule() { var f = document." + getFormName() + "; f.doit.value = 'save'; f.submit(); }\n</script>\n";
    }
}
