/*
 * Builds the reset-password part of the user form and the script that checks it. getTable turns
 * the two inputs on or off from UserView.mayModify and the user id. The button calls
 * check_reset_password_form, which posts the form only when the two fields agree and are not
 * empty.
 */
package austin.security.gui;

import austin.context.AustinContext;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.util.Checks;

import javax.servlet.http.HttpServletRequest;

/**
 * The new password of a user, twice (new_password, confirm_password), in the user form, with
 * the script check_reset_password_form(submit, doit2) that checks the two agree and, asked to
 * submit, posts doit "reset_password".
 */
public class PasswordTable {

    public String getJS() {
        // The mismatch check runs on every call, but the empty check runs only when bSubmit is
        // true, so a check without submitting accepts two empty fields. On submit the script sets
        // doit to "reset_password" and posts usr_info_form.
        return "<script language=\"JavaScript\">\n"
            + "function check_reset_password_form(bSubmit, doit2)\n{\n"
            + "    var f = document.usr_info_form;\n"
            + "    if (f.new_password.value != f.confirm_password.value) {\n"
            + "        showFormError(\"- The new password and its confirmation differ.\\n\");\n        return false;\n    }\n"
            + "    if (bSubmit) {\n"
            + "        if (f.new_password.value == \"\") {\n"
            + "            showFormError(\"- The new password must not be empty.\\n\");\n            return false;\n        }\n"
            + "        f.doit.value = \"reset_password\";\n        f.submit();\n    }\n"
            + "    return true;\n}\n</script>\n";
    }

    public String getHTML(HttpServletRequest request, AustinContext ctx, int subMenu, String doit, String doit2, int userId) {
        return getTable(request, ctx, subMenu, userId);
    }

    /** The table; for a stored user that may be changed, with a button resetting the password. */
    public String getTable(HttpServletRequest request, AustinContext ctx, int subMenu, int userId) {
        // An invalid id, that is a new user, keeps the fields open even when UserView.mayModify
        // refuses.
        boolean editable = UserView.mayModify(ctx, userId) || !Checks.isUserIdValid(userId);
        TableBean tb = new TableBean(request, ctx, subMenu, "Reset Password", 2, null, null, "");
        tb.setType(TableBean.TYPE_PROPERTIES);
        // The same string goes into both input tags, so the two fields are disabled together.
        String disabled = editable ? "" : " disabled";
        tb.addRow(new String[] {"New Password", "<input class=\"form\" type=password name=new_password size=40" + disabled + ">"});
        tb.addRow(new String[] {"Confirm Password", "<input class=\"form\" type=password name=confirm_password size=40" + disabled + ">"});
        // Shows the button only for a valid stored user who may be modified, so a new user gets
        // the fields without a button. return false in onclick stops the button's own submit and
        // leaves posting to the script.
        String button = Checks.isUserIdValid(userId) && editable ? UtilBean.getSubmitButtonJS(ctx,
            ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "reset the password",
            "onclick='check_reset_password_form(true, document.usr_info_form.doit2); return false'", true) : "";
        return tb.displayTable() + button + "<br>";
    }
}
