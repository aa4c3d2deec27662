/*
 * Runs a two-step wizard over one DistributionGroup kept in the session under "distributionGroup".
 * After the login and view-access checks, the request's sequence and groupId decide whether that
 * group is reset, loaded or left as it is. A SelectBeanManager is then built over a name step and
 * a distributions step, and both steps read and write that same group. The group is written to the
 * database only when the distributions step is posted and the manager reports completion, and the
 * DB context is cleaned up on every path that enters the try block.
 */
package selletec;

import austin.context.AustinContext;
import austin.jspTools.UtilBean;
import austin.locale.PageList;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.ISelectBeanAdapter;
import austin.selectBeans.SelectBeanManager;
import austin.util.Checks;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

import trigo_connectivity.common.Distribution;
import trigo_connectivity.common.DistributionGroup;

/**
 * /selletec/distribution_group.jsp: makes a distribution group or changes one, in the steps of the
 * distribution wizard: its name, then the distributions it holds, written when they are chosen.
 * sequence -1 starts a new group; sequence 2 with groupId, or a groupId alone, opens a group at its distributions.
 */
public final class distribution_group extends HttpJspBase {

    static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP;

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setHeader("Cache-Control", "no-cache");
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        // A missing context or an invalid login redirects before any output, and before the try,
        // so no cleanup runs here.
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
            response.sendRedirect(PageList.get(ResourceList.PAGE_OBJ_ENTER_LOGIN).getURL());
            return;
        }
        PrintWriter out = response.getWriter();
        try {
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            out.println("<html><head><title>" + Tools.displayTitle(ctx, subMenu) + "</title><script src='/js/tools.js'></script>"
                + ctx.getGUIContext().getLook().getStyleSheet() + "</head><body bgcolor='#ffffff'>");
            // The view right is looked up by the page id plus "__view". The return still runs the
            // finally block's cleanup.
            if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) {
                out.println("You do not have privilege to access this page.</body></html>");
                return;
            }
            DistributionGroup group;
            // Locking the session context makes the get-or-create a single step, so two requests
            // of one session share one group.
            synchronized (ctx.getSessionContext()) {
                group = (DistributionGroup) ctx.getSessionContext().getFromSession("distributionGroup");
                if (group == null) ctx.getSessionContext().saveIntoSession("distributionGroup", group = new DistributionGroup());
            }
            // A missing sequence defaults from groupId: "-1" without one, "2" with one. For
            // example, ?groupId=12 gives "2" and loads group 12, while ?sequence=1 leaves the
            // session group untouched.
            String seq = StringUtils.checkString(request.getParameter("sequence"), StringUtils.isEmpty(request.getParameter("groupId")) ? "-1" : "2");
            if (seq.equals("-1")) group.set(ctx, null);
            else if (seq.equals("2") && request.getParameter("groupId") != null) {
                // This runs only with a groupId present, so ?sequence=2 alone keeps the group
                // already in the session.
                group.set(ctx, DistributionGroup.getById(ctx, Checks.checkDistId(request.getParameter("groupId"))));
            }
            // The steps are built anew on each request but hold the session group, so their own
            // fields, the name error and the posted flag, last for this request only.
            SelectBeanManager s_mng = new SelectBeanManager(ctx, request, subMenu, " Distribution Group", "", false,
                new ISelectBean[] {new NameStep(ctx, group), new DistributionsStep(ctx, group)});
            // Only a sequence defaulted from groupId moves the wizard to step 2, so a loaded group
            // opens at its distributions.
            if (StringUtils.isEmpty(request.getParameter("sequence")) && seq.equals("2")) s_mng.setSequence(2);
            // doit must name the distributions step, so finishing the name step never writes. The
            // commit comes before render, so the page shows the success message.
            if ("select_group_distributions".equals(request.getParameter("doit")) && s_mng.isComplete()) {
                group.commitToDb(ctx);
                out.println(UtilBean.showResult(ctx, "Commit Successful"));
            }
            out.println(s_mng.render(subMenu, "Distribution Group", ""));
            out.println(new BackLink(request).displayBackTable(ctx));
            out.println("</body></html>");
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            ctx.getDBContext().cleanUp();
        }
    }

    /** The step naming the group (group_name): an empty name or another group's stays with a message. */
    static final class NameStep implements ISelectBeanAdapter {
        private final AustinContext ctx;
        private final DistributionGroup group;
        /**
         * Set only when processRequest rejects a name in this request; renderSelect shows it above
         * the field.
         */
        private String error = "";

        NameStep(AustinContext ctx, DistributionGroup group) {
            this.ctx = ctx;
            this.group = group;
        }

        public String getTitle() { return "Name"; }
        public String getSelectBeanString() { return "select_group_name"; }
        public boolean isSelected() { return !StringUtils.isEmpty(group.getDistributionGroupName()); }
        public void clear() { group.setDistributionGroupName(""); }

        public void processRequest(ServletRequest request) throws Exception {
            // Trimming means "  Sales " is checked and stored as "Sales", and a name made only of
            // spaces counts as empty.
            String name = StringUtils.checkString(request.getParameter("group_name")).trim();
            if (name.length() == 0) error = "A distribution group needs a name.";
            else if (group.isNameTaken(ctx, name)) error = "A distribution group named " + StringUtils.escapeForHTML(name) + " exists.";
            // A rejected name blanks the group's name, which makes isSelected false and keeps the
            // wizard on this step.
            group.setDistributionGroupName(error.length() == 0 ? name : "");
        }

        public String renderSelect() {
            return (error.length() == 0 ? "" : UtilBean.showError(ctx, error)) + "<input type=text class='form' size=40 maxlength=256"
                + " name=group_name value='" + StringUtils.escapeForHTML(group.getDistributionGroupName()) + "'>";
        }

        public String renderSelected() { return StringUtils.escapeForHTML(group.getDistributionGroupName()); }
    }

    /** The step choosing the distributions the group holds (dists). */
    static final class DistributionsStep implements ISelectBeanAdapter {
        private final AustinContext ctx;
        private final DistributionGroup group;
        /**
         * Because a new step is built for each request, isSelected is true only in the request
         * whose processRequest ran.
         */
        private boolean posted;

        DistributionsStep(AustinContext ctx, DistributionGroup group) {
            this.ctx = ctx;
            this.group = group;
        }

        public String getTitle() { return "Distributions"; }
        public String getSelectBeanString() { return "select_group_distributions"; }
        public boolean isSelected() { return posted; }
        public void clear() { group.getDistributionIds().clear(); }

        public void processRequest(ServletRequest request) throws Exception {
            // Clearing first makes a post replace the selection: unchecked boxes send nothing, so
            // they drop out, and no box at all leaves the group empty.
            group.getDistributionIds().clear();
            String[] ids = request.getParameterValues("dists");
            for (int i = 0; ids != null && i < ids.length; i++) {
                // An id that does not parse becomes -1. Only ids for which getById returns a
                // distribution are kept, stored as that distribution's own id.
                Distribution d = Distribution.getById(ctx, StringUtils.checkInt(ids[i], -1));
                if (d != null) group.getDistributionIds().add(d.getDistributionId());
            }
            posted = true;
        }

        public String renderSelect() throws Exception {
            StringBuffer b = new StringBuffer();
            for (Distribution d : Distribution.getByCompany(ctx, ctx.getCompanyId())) {
                // Each distribution of the user's company gets a box, checked if the group already
                // holds it.
                b.append("<input type=checkbox name=dists value=").append(d.getDistributionId())
                    .append(group.getDistributionIds().contains(d.getDistributionId()) ? " checked>" : ">")
                    .append(StringUtils.escapeForHTML(d.getDistributionName())).append("<br>");
            }
            return b.length() == 0 ? "The company has no distributions." : b.toString();
        }

        public String renderSelected() throws Exception {
            StringBuffer b = new StringBuffer();
            for (int id : group.getDistributionIds()) {
                Distribution d = Distribution.getById(ctx, id);
                // Ids whose distribution is not found are skipped, and the names are joined with
                // ", ".
                if (d != null) b.append(b.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(d.getDistributionName()));
            }
            return b.length() == 0 ? "None" : b.toString();
        }
    }
}
