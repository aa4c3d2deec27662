/*
 * Shows the entries of one user-defined log as a table of date, the item or category each entry is
 * on, the entry text and a delete button. The log is passed in at construction; its id goes back
 * in the udl_id hidden field, and its entries are read through getLogEntries when the table is
 * built. startReloadForm writes a separate form that posts to this console's page with an empty
 * doit for the page's scripts to fill.
 */
package trigo_console.userDefinedLog;

import austin.context.AustinContext;
import austin.enum_.gen.EntryTypeEnum;
import austin.gendb.GenCtgUleUserLogEntry;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.ButtonList;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;
import trigo_console.interfaces.IConsole;
import trigo_content.common.UserDefinedLog;
import trigo_element.interfaces.INamed;

/**
 * The entries of a user-defined log, the latest first: when, on which item or category, the text,
 * and a delete button calling the page's submitDeleteLogEntry. The page's reload form
 * (reload_table_form) posts the deletion with its doit.
 */
public class UDLConsole extends TableConsole implements IConsole {

    private final UserDefinedLog log;

    public UDLConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu, UserDefinedLog log) {
        super(ctx, request, out, subMenu);
        this.log = log;
    }

    protected String getFormName() {
        return "udl_console_form";
    }

    protected int getActionPage() {
        return subMenu;
    }

    public String getBackLinkParameters() {
        // Carries the log's id so a return to this page reopens the same log.
        return hidden("udl_id", log.getId());
    }

    protected TableBean getTable() throws Exception {
        TableBean tb = new TableBean(request, ctx, subMenu, "Entries of " + html(log.getName()), 4, new String[] {"Date", "Entry", "Log", ""},
            null, "");
        tb.setMsgIfEmpty("There are no entries in this log.");
        for (GenCtgUleUserLogEntry e : log.getLogEntries()) {
            tb.addRow(new String[] {ctx.getDateContext().formatJava4HtmlDateTime(e.getDate()), html(entryName(e)), html(e.getLog()),
                UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                    "onclick=\"submitDeleteLogEntry('" + e.getLogEntryId() + "'); return false\"", true)});
        }
        return tb;
    }

    /** The item's primary key or the category's name, "Item 12" for one that is gone. */
    private String entryName(GenCtgUleUserLogEntry e) throws Exception {
        // The entry type decides the lookup: an item is looked for in the catalog named by the
        // container id, and any other type as a category in the hierarchy with that id.
        EntryTypeEnum type = EntryTypeEnum.getEnumFromDbName(e.getEntryType());
        INamed category = null;
        if (type == EntryTypeEnum.ITEM_ENUM) {
            trigo_content.interfaces.IItem item = ctx.getCatalogMgr().getCatalogById(e.getContainerId()).getItemById(e.getEntryId());
            if (item != null) return item.getPrimaryKey();
        } else {
            category = ctx.getCatalogMgr().getCategoryTreeById(e.getContainerId()).getCategory(e.getEntryId());
        }
        // When neither an item nor a category is found, the type's label followed by the entry id
        // is shown instead.
        return category != null ? category.getName() : type.toString(ctx) + " " + e.getEntryId();
    }

    public ButtonList getButtons() {
        return new ButtonList();
    }

    public String getJS() {
        return "";
    }

    /** Opens reload_table_form, with the doit the page's scripts set. */
    public void startReloadForm() throws IOException {
        // The doit field has no value here; the page's script sets it before submitting.
        out.println("<form method=post name=reload_table_form action='" + Tools.getURL(ctx, subMenu) + "'><input type=hidden name=doit>");
    }
}
