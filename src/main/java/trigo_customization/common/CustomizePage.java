/*
 * Builds the HTML form for customizing one of the user's home pages: a page_name field, an
 * availableList of module kinds that can be added, and a userList of the modules already on the
 * page, with buttons and inline JavaScript that move options between and within the two lists. The
 * name and modules are loaded only when pageId is among the pages MyHome.getUserPages returns for
 * the user; otherwise the screen starts as "My Page" with an empty userList. The script's
 * validateForm refuses a submit with more than five modules in userList.
 */
package trigo_customization.common;

import austin.context.AustinContext;
import austin.gendb.GenPerPrfPreferences;
import austin.gendb.GenPerPrfPreferencesTable;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The screen customizing a home page: its name, the module kinds available (availableList) and the
 * modules placed on the page in their order (userList, valued by instance id). The customize page
 * posts the differences to the save-customize page.
 */
public class CustomizePage {

    /** The module kinds a page can hold: [kind, label]. */
    static final String[][] MODULES = {{MyHome.MODULE_PAGES, "Pages of a menu"}};

    /**
     * Returns the whole screen as one string. A pageId that is not one of userId's pages, such as
     * 0 for a new page, gets the default name and no modules, so another user's page never shows
     * its content here.
     */
    public static String getScreenHTML(HttpServletRequest request, AustinContext ctx, int pageId, int subMenu, int companyId,
            int userId) throws Exception {
        String pageName = "My Page";
        GenPerPrfPreferences[] modules = new GenPerPrfPreferences[0];
        String[][] pages = MyHome.getUserPages(ctx, userId);
        // Ownership check, comparing as strings because getUserPages returns a String table:
        // pageId 42 matching the row ["42", "Sales"] gives pageName "Sales" and loads that page's
        // modules.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i][0].equals(String.valueOf(pageId))) {
                pageName = pages[i][1];
                modules = GenPerPrfPreferencesTable.getByPage(ctx, pageId);
            }
        }
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, "Customize Page", -1));
        b.append("<table border=0 cellpadding=3><tr><td colspan=3><b>Page name:</b> <input class='form' type=text name=page_name size=40 value='")
            .append(StringUtils.escapeForHTML(pageName)).append("'></td></tr>");
        b.append("<tr><td><b>Available modules</b><br><select class='form' name=availableList multiple size=8 style='width:220px'>");
        // Each option's value is a module kind such as MyHome.MODULE_PAGES, the value
        // SaveCustomize.isModule later checks an added kind against.
        for (String[] m : MODULES) {
            b.append("<option value='").append(m[0]).append("'>").append(StringUtils.escapeForHTML(m[1])).append("</option>");
        }
        b.append("</select></td><td valign=middle align=center>")
            .append("<input type=button class=button value='Add &gt;&gt;' onclick='copySelected(this.form.availableList, this.form.userList)'><br><br>")
            .append("<input type=button class=button value='&lt;&lt; Remove' onclick='removeSelected(this.form.userList)'></td>");
        b.append("<td><b>Modules on this page</b><br><select class='form' name=userList multiple size=8 style='width:220px'>");
        // Placed modules are valued by instance id rather than kind, so the same kind placed twice
        // stays two distinct options; the label is the chosen menu's name or else the module name.
        for (GenPerPrfPreferences m : modules) {
            b.append("<option value='").append(m.getInstanceId()).append("'>")
                .append(StringUtils.escapeForHTML(MyHome.getModuleTitle(ctx, m))).append("</option>");
        }
        b.append("</select></td><td valign=middle>")
            .append("<input type=button class=button value='Up' onclick='moveSelected(this.form.userList, -1)'><br><br>")
            .append("<input type=button class=button value='Down' onclick='moveSelected(this.form.userList, 1)'></td></tr>");
        b.append("<tr><td colspan=4><input type=submit class=button value='Save'>&nbsp;");
        // Only an existing page gets a delete button; a new page (id 0) has nothing stored to
        // delete.
        if (pageId > 0) b.append("<input type=button class=button value='Delete this page' onclick='deletePage()'>");
        b.append("</td></tr></table>").append(ctx.getGUIContext().getLook().endParagraph());
        // copySelected appends copies without removing them from availableList, so a kind can be
        // added several times. removeSelected walks backwards so deleting an option does not shift
        // the indexes still to be visited. moveSelected swaps the selected option with its
        // neighbour in direction d and does nothing at either end of the list.
        b.append("<script language='JavaScript'>\n")
            .append("function copySelected(from, to) { for (var i = 0; i < from.options.length; i++) if (from.options[i].selected) ")
            .append("to.options[to.options.length] = new Option(from.options[i].text, from.options[i].value); }\n")
            .append("function removeSelected(list) { for (var i = list.options.length - 1; i >= 0; i--) if (list.options[i].selected) list.options[i] = null; }\n")
            .append("function removeAll(list) { list.options.length = 0; }\n")
            .append("function moveSelected(list, d) { var i = list.selectedIndex; var j = i + d; if (i < 0 || j < 0 || j >= list.options.length) return; ")
            .append("var a = new Option(list.options[i].text, list.options[i].value); var c = new Option(list.options[j].text, list.options[j].value); ")
            .append("list.options[i] = c; list.options[j] = a; list.selectedIndex = j; }\n")
            .append("var numOfModules = 0;\n")
            .append("function validateForm() { numOfModules = document.per_form.userList.length; if (numOfModules > 5) { ")
            .append("alert('At most 5 modules can be placed on a page.'); return false; } return true; }\n")
            .append("</script>\n");
        return b.toString();
    }
}
