/*
 * Serves one request of the script page: display reads the action, kind and name from the request,
 * finds the stored script, and carries out a save or delete or reports a missing script. It then
 * loads the script again and draws the form, and for a run draws the output below the form. The
 * context, request and writer in the fields are shared by every method. The action has to come
 * before the reload so that the form shows the state after a save or delete.
 */
package austin.jspTools;

import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptManager;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.StringUtils;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_docstore.interfaces.IDoc;

/**
 * The body of the script page: a script of the document store (its name, kind, text and whether it
 * is written like a JSP page) to create, edit, view, delete, and run with its output and errors
 * shown. The request names the action (doit: new, edit, view, save, delete, run), the kind
 * (script_type, a ScriptTypeEnum number) and the script (script_name, or sel_script_name).
 * Saving and deleting need the right to create and modify scripts; a generated script is only viewed.
 */
public class EditScriptHelper {

    /**
     * subMenu is used for the form's post-back URL, the tables and the button scroller.
     */
    private final AustinContext ctx;
    private final HttpServletRequest request;
    private final JspWriter out;
    private final int subMenu;

    public EditScriptHelper(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        this.ctx = ctx;
        this.request = request;
        this.out = out;
        this.subMenu = subMenu;
    }

    /**
     * Does the work in a fixed order: checks the name, finds the document, decides whether editing
     * is allowed, carries out the action, draws the form, and finally runs the script when asked.
     */
    public void display() throws Exception {
        // With no doit parameter the page opens as an empty form for a new script.
        String doit = StringUtils.checkString(request.getParameter("doit"), "new");
        ScriptTypeEnum type = ScriptTypeEnum.getEnumFromNum(StringUtils.checkInt(request.getParameter("script_type"), 0));
        // A missing or unknown script_type number falls back to the TRIGO_APP kind, so type is
        // never null below.
        if (type == null) type = ScriptTypeEnum.TRIGO_APP_ENUM;
        String name = StringUtils.checkString(request.getParameter("script_name"), request.getParameter("sel_script_name"));
        name = name == null ? "" : name.trim();
        // The hidden new_script field keeps the script counted as new when the new form posts a
        // save.
        boolean isNew = "new".equals(doit) || "true".equals(request.getParameter("new_script"));
        String text = request.getParameter("script_text");
        // A checkbox is posted only when it is ticked, so its absence means false.
        boolean jspLike = request.getParameter("jsp_like") != null;
        ScriptManager mgr = new ScriptManager(ctx);
        BackLink backLink = new BackLink(request);

        // After a bad name, a save still goes on to draw the form with the posted text so the name
        // can be corrected; every other action stops at the back link.
        if (!"new".equals(doit) && !ScriptManager.isValidScriptName(name)) {
            out.println(UtilBean.showError(ctx, "A script name may not be empty or name a folder."));
            if (!"save".equals(doit)) {
                out.println(backLink.displayBackTable(ctx));
                return;
            }
        }
        IDoc doc = ScriptManager.isValidScriptName(name) ? mgr.getScript(type, name) : null;
        boolean generated = doc != null && "yes".equals(doc.getAttribute(DocAttrsEnum.GENERATED_ENUM.db));
        // A user with the right still gets a read-only form for a view, and nobody may change a
        // generated script.
        boolean canEdit = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Script__create_modify_scripts)
            && !generated && !"view".equals(doit);

        // The compile check runs only after the commit, so a script with errors is still saved and
        // only warned about; isNew becomes false so the form reappears as an edit of the stored
        // script.
        if ("save".equals(doit) && canEdit && ScriptManager.isValidScriptName(name)) {
            try {
                ctx.getDBContext().useTransaction();
                mgr.saveScript(type, name, StringUtils.checkString(text), jspLike, isNew);
                ctx.getDBContext().commit();
                out.println(UtilBean.showResult(ctx, "Script " + StringUtils.escapeForHTML(name) + " saved."));
                isNew = false;
                List errors = new ArrayList();
                try {
                    Script.getScript(ctx, new StringReader(StringUtils.checkString(text)), jspLike, errors);
                } catch (AustinException e) {
                    out.println(UtilBean.showError(ctx, "The script does not compile: " + errorsText(errors)));
                }
            } catch (AustinException e) {
                // A failed save is rolled back and the form below still shows the posted text.
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, StringUtils.escapeForHTML(e.getMessage())));
            }
        } else if ("delete".equals(doit) && canEdit && doc != null) {
            ctx.getDBContext().useTransaction();
            mgr.deleteScript(type, name);
            ctx.getDBContext().commit();
            out.println(UtilBean.showResult(ctx, "Script " + StringUtils.escapeForHTML(name) + " deleted."));
            out.println(backLink.displayBackTable(ctx));
            return;
        } else if (("edit".equals(doit) || "view".equals(doit) || "run".equals(doit)) && doc == null) {
            out.println(UtilBean.showError(ctx, "There is no script " + StringUtils.escapeForHTML(name) + "."));
            out.println(backLink.displayBackTable(ctx));
            return;
        }

        // The document is read again because the save or the name check may have changed what
        // exists; a new script has no document, so the form shows the posted text.
        doc = isNew ? null : mgr.getScript(type, name);
        // On a save the posted text and checkbox win over the stored ones, so a rejected save does
        // not lose the user's edits.
        if (doc != null && !"save".equals(doit)) {
            text = read(doc);
            jspLike = "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db));
        }
        displayForm(type, name, StringUtils.checkString(text), jspLike, isNew, canEdit, backLink);
        // Runs after the form has been written, so the output appears below it.
        if ("run".equals(doit) && doc != null) run(doc, name, jspLike);
    }

    private void displayForm(ScriptTypeEnum type, String name, String text, boolean jspLike, boolean isNew, boolean canEdit,
                             BackLink backLink) throws Exception {
        String title = (isNew ? "New " : canEdit ? "Edit " : "View ") + type.toString(ctx) + " Script";
        out.println("<form method=post name=edit_script_form action='" + Tools.getURL(ctx, subMenu) + "'>");
        // doit defaults to save; each button sets it to run or delete before it submits.
        out.println("<input type=hidden name=doit value=save><input type=hidden name=script_type value=" + type.num + ">");
        out.println("<input type=hidden name=new_script value=" + isNew + ">");
        TableBean tb = new TableBean(null, ctx, subMenu, title, 2, null, null, "");
        tb.setType(TableBean.TYPE_PROPERTIES);
        // When the name is not editable it is shown as text, and this hidden field still posts it
        // back.
        String nameField = "<input type=hidden name=script_name value='" + StringUtils.escapeForHTML(name) + "'>";
        tb.addRow(new String[] {"Name", isNew ? "<input class='form' type=text name=script_name size=60 value='"
            + StringUtils.escapeForHTML(name) + "'>" : StringUtils.escapeForHTML(name) + nameField});
        tb.addRow(new String[] {"Kind", type.toString(ctx)});
        tb.addRow(new String[] {"Written like a JSP page", "<input type=checkbox name=jsp_like" + (jspLike ? " checked" : "")
            + (canEdit ? "" : " disabled") + "> (text with &lt;% code %&gt; and &lt;%= expression %&gt;)"});
        tb.addRow(new String[] {"Script", "<textarea class='form' name=script_text rows=25 cols=100 wrap=off"
            + (canEdit ? "" : " readonly") + ">" + StringUtils.escapeForHTML(text) + "</textarea>"});
        out.println(tb.displayTable());
        out.println(backLink.getIntoForm());
        out.println("</form>");

        ButtonList buttons = new ButtonList();
        buttons.addButton(ctx, backLink);
        if (canEdit) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save",
                "onClick='document.edit_script_form.doit.value=\"save\"; document.edit_script_form.submit(); return false'", true));
        }
        // Run is offered only for a stored script, because run works on the saved document, not on
        // the text in the form.
        if (!isNew) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_RUN_SCRIPT),
                "onClick='document.edit_script_form.doit.value=\"run\"; document.edit_script_form.submit(); return false'", true));
        }
        if (canEdit && !isNew) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                "onClick='if (confirm(\"Delete this script?\")) { document.edit_script_form.doit.value=\"delete\"; "
                    + "document.edit_script_form.submit(); } return false'", true));
        }
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.println(buttons.toString());
    }

    /** Runs the stored script (its last saved text) and shows its output, or its errors. */
    private void run(IDoc doc, String name, boolean jspLike) throws Exception {
        // The compiler fills errors, and this list is what the message shows when getScript
        // throws.
        List errors = new ArrayList();
        Script script;
        try {
            script = Script.getScript(ctx, doc.getContentReader(), jspLike, errors);
        } catch (AustinException e) {
            out.println(UtilBean.showError(ctx, "Compile Time Error: " + errorsText(errors)));
            return;
        }
        StringWriter output = new StringWriter();
        StringBuffer messages = new StringBuffer();
        // Gives the script out, an empty in, and err and wrn writers into messages. For example,
        // err.println("x") in the script named s adds "[Error] s: x" plus a newline.
        HashMap scope = new HashMap();
        scope.put("out", new PrintWriter(output, true));
        scope.put("in", new BufferedReader(new StringReader("")));
        scope.put("err", austin.interpreter.util.ScriptUtils.getPrintWriter(messages, "Error", name));
        scope.put("wrn", austin.interpreter.util.ScriptUtils.getPrintWriter(messages, "Warning", name));
        // The run has its own transaction, which is rolled back on an AustinException; anything
        // already written to the output is still shown below the error.
        try {
            ctx.getDBContext().useTransaction();
            script.run(ctx, name, scope);
            ctx.getDBContext().commit();
        } catch (AustinException e) {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(ctx, "Runtime Error: " + StringUtils.escapeForHTML(e.getMessage())));
        }
        TableBean tb = new TableBean(null, ctx, subMenu, "Output of " + StringUtils.escapeForHTML(name), 1, null, null, "");
        // Normal output comes first and the error and warning lines after it; all of it is escaped
        // and kept as preformatted text.
        tb.addRow(new String[] {"<pre>" + StringUtils.escapeForHTML(output.toString() + messages) + "</pre>"});
        out.println(tb.displayTable());
    }

    /**
     * Reads the whole content in 4096-character chunks until read returns no more characters, and
     * closes the reader even when reading fails.
     */
    private static String read(IDoc doc) throws Exception {
        StringBuffer b = new StringBuffer();
        try (java.io.Reader r = doc.getContentReader()) {
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0;) b.append(buf, 0, n);
        }
        return b.toString();
    }

    /**
     * Puts each collected error on its own line, escaped so compiler text cannot break the page's
     * HTML.
     */
    private static String errorsText(List errors) {
        StringBuffer b = new StringBuffer();
        for (Object e : errors) b.append("<br>").append(StringUtils.escapeForHTML(e.toString()));
        return b.toString();
    }
}
