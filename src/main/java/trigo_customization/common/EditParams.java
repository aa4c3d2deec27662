/*
 * Builds the HTML form editing the parameters of one placed module. The module is searched for
 * across all of the user's pages by MyHome.getUserModule, so an instance id on another user's page
 * raises an exception instead of showing a form. Only a pages module has a parameter here: a
 * select of the top menus, preselecting the saved "menu" value or MyHome.DEFAULT_MENU when none
 * was saved.
 */
package trigo_customization.common;

import austin.context.AustinContext;
import austin.gendb.GenPerPrfPreferences;
import austin.gendb.GenPerPrfPreferencesTable;
import austin.menu.TopMenu2;
import austin.util.StringUtils;

import java.util.Iterator;

/**
 * The screen editing the parameters of a module placed on one of the user's home pages: for a
 * module of pages, the top menu whose pages it links to (parameter "menu").
 */
public class EditParams {

    public static String getScreenHTML(AustinContext ctx, int instanceId, int subMenu, int companyId, int userId) throws Exception {
        GenPerPrfPreferences module = MyHome.getUserModule(ctx, userId, instanceId);
        if (module == null) throw new Exception("The module is not on one of your pages.");
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu,
            "Parameters of " + StringUtils.escapeForHTML(MyHome.getModuleTitle(ctx, module)), -1));
        if (MyHome.MODULE_PAGES.equals(module.getModuleName())) {
            // An absent "menu" parameter falls back to DEFAULT_MENU, the same default
            // MyHome.getMenuParam uses, so the preselected option matches what the box shows.
            String menu = StringUtils.checkString(MyHome.getParam(ctx, instanceId, "menu"), MyHome.DEFAULT_MENU);
            b.append("<b>Menu:</b> <select class='form' name=menu>");
            for (Iterator it = TopMenu2.getTopMenus().iterator(); it.hasNext();) {
                TopMenu2 top = (TopMenu2) it.next();
                b.append("<option value='").append(top.getId()).append("'").append(top.getId().equals(menu) ? " selected" : "")
                    .append('>').append(StringUtils.escapeForHTML(top.getName())).append("</option>");
            }
            b.append("</select>");
        }
        b.append(ctx.getGUIContext().getLook().endParagraph());
        // setupForSubmit always returns true, so the form submits without client-side checks.
        b.append("<script language='JavaScript'>\nfunction setupForSubmit() { return true; }\n</script>\n");
        return b.toString();
    }
}
