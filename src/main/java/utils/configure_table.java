/*
 * Renders a popup page where a logged-in user sets how a table is displayed: which columns are
 * hidden, which column sorts and in which order, and how many rows show per page. Each request
 * takes the session context, sends unauthenticated users to the login page, checks view access and
 * optionally switches locale. It then loads the user's console setting for the page given by
 * tableId and stores new values when doit is save. Finally it builds two option tables from the
 * headers and sortable parameters and commits the performance log in the footer.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.SortingOrderEnum;
import austin.error.AustinException;
import austin.gendb.GenPerUcsUserConsoleSetting;
import austin.gendb.GenPerUcsUserConsoleSettingTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class configure_table extends HttpJspBase {

    /**
     * Page key passed to the ResourceList-based lookups below: page URL, page id for the access
     * check, title, submit target and performance counter.
     */
    static int	subMenu	= ResourceList.PAGE_OBJ_CONFIGURE_TABLE;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/configure_table.jsp#1 $";
    static final String cvsTagName  = "$Name$";

    private boolean _jspx_inited = false;

    /**
     * Only sets the flag on its first call; it is synchronized so concurrent first requests see a
     * consistent flag.
     */
    public final synchronized void _jspx_init() throws JasperException {
	if (!_jspx_inited) {
	    _jspx_inited = true;
	}
    }

    /**
     * Replaces the five HTML-special characters with entities so a header token can sit inside a
     * single-quoted attribute value or cell text, e.g. a<b's becomes a&lt;b&#39;s; s must be
     * non-null because its length is read first.
     */
    private static String escapeHtml(String s) {
	StringBuffer sb = new StringBuffer(s.length());
	for (int k = 0; k < s.length(); k++) {
	    char c = s.charAt(k);
	    switch (c) {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	Object page = this;
	JspWriter out = null;

	try {
	    _jspx_init();
	    _jspxFactory = JspFactory.getDefaultFactory();
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // Page context with a session, an 8192-character buffer and autoFlush on; buffering is
	    // what lets the content type be changed and out.clear() run before any forward.
	    pageContext = _jspxFactory.getPageContext(this, request, response,
					"", true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n\n");
	    out.write("\n\n");
	    out.write("\n");
	    out.write("\n\n");
	    out.write("\n");
	    out.write("\n\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");

    // No-cache headers make the popup reload the stored settings each time it opens instead of
    // showing a cached form.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
	    out.write("\n\n");
	    out.write("\n\n");
	    // Replaces the ISO-8859-1 content type set above; allowed because only buffered newlines
	    // have been written and the response is not yet committed.
	    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	    out.write('\n');

AustinContext ctx = null;
 // Locking on the session keeps two concurrent requests of one session from each creating and
 // storing their own AustinContext.
 synchronized( session) {
     ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
     if (ctx ==null) {
         try {
             ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
         } catch (Exception exc) {
             throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
         }
         pageContext.setAttribute("ctx", ctx,PageContext.SESSION_SCOPE);
     }
 }
	    out.write("\n");

    // check if user is logged in
    if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        // need to login
        FuzaoRequest fr = new FuzaoRequest(request);
        // The requested URI is remembered as the forward target so that after a successful login
        // the user comes back to this page.
        String url = ctx.getGUIContext().validateGotoURL( fr.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(url);
        out.write("\n");
       // Discards the buffered output, since a forward needs a response with nothing sent yet.
       out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      return;
    }


    try
    {
        /** basic jsp init
            - register for fuzao thread monitor
            - update perf counters and check access permissions
        */

        FuzaoThread.registerJSP(ctx.getPageURL( subMenu));

        // Wraps the request; every parameter below is read through it.
        FuzaoRequest fr = new FuzaoRequest(request);

        // Perf log is reset and a page section begun here; the footer's finally block ends and
        // dumps the same section.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin( "Page::"+ctx.getPageURL( subMenu));

        // True only when the user lacks the "<pageId>__view" action and this page is not one of
        // the listed exempt pages.
        boolean ACCESS_FAILED = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
			!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu)+"__view")) &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
						subMenu != ResourceList.PAGE_OBJ_RENDERER &&
			subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) ;
        boolean HIDDEN_FOR_CUSTOMERS = ctx.getPageAustinOnlyFlag( subMenu)&&
            !ctx.isAustin();

        // A failed check marks the context invalid rather than stopping here; page ids starting
        // with HELP_ (indexOf equals 0) never trigger it.
        if ( (ACCESS_FAILED || HIDDEN_FOR_CUSTOMERS) &&
             ctx.getPageId(subMenu).indexOf("HELP_") != 0) // allow to view HELP pages on NO_PRIVILEGE
            ctx.setValid(false);

        ctx.getGUIContext().setCurrentSubMenu( subMenu);

        int companyId = ctx.getCompanyId();

	    out.write("\n\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n\n");
	    out.write("\n");
	    // Client-side start time; the closing script subtracts it to report client load time.
	    out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");


// Server-side timer, stopped in the closing script block to report server time.
AustinTimer loadTimer = new AustinTimer();

// A value such as de_CH_EURO yields language de, country CH, variant EURO; fr yields only a
// language; any tokens after the third are ignored.
if ( null != fr.getParameter( "language"))
{
    String local = fr.getParameter( "language");
    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer( local, "_");
    if ( st.hasMoreTokens())
    {
        language = st.nextToken();
        if ( st.hasMoreTokens())
        {
            country = st.nextToken();

            if ( st.hasMoreTokens())
                variant = st.nextToken();
        }
    }
    // Locale takes (language, country, variant), the same order in which they were parsed.
    ctx.getLocaleContext().setLocale( new Locale( language,country,variant));
}




	    out.write("\n\n<html>\n<head>\n<title>");
	    out.print( Tools.displayTitle(ctx, subMenu));
	    out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
	    out.print(Const.CHARSET_VALUE);
	    out.write("\">\n");
	    out.print( UtilBean.getHeadFont());
	    out.write("\n<script src=\"/js/tools.js\"></script>\n");
	    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
	    out.write("\n");
	    out.print(ctx.getGUIContext().getLook().getStyleSheet());
	    out.write('\n');
	    out.print( UtilBean.getAppFont(ctx));
	    out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
	    out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
	    out.write("\n");
	    // check_table_config_form reads the checked sort radio and sort_order values, joins the
	    // checked col_hide values with "|", rejects a hidden sort column, and copies everything
	    // into the hidden save_config form before submitting it. checkAll clears every col_hide
	    // box when the master box is checked and leaves them unchanged otherwise.
	    out.write("\n\n<script language='JavaScript'>\n\nfunction close_win()\n{\n    opener.refresh();\n    close();\n}\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n    {\n        return false;\n    }\n    return true;\n}\n\nfunction check_table_config_form()\n{\n    var f = document.table_config_form;\n    var sub = document.save_config;\n    var sortCol =\"\";\n    var sortOrder =\"\";\n    var hide_id = \"\";\n    var valid = true;\n    var first = true;\n\n\n    var lst = f.elements;\n\n    for (var i = 0; i < lst.length; i++)\n    {\n        if ((lst[i].name == 'radio_sort') && (lst[i].checked))\n        {\n            sortCol = lst[i].value;\n        }\n\n        if ((lst[i].name == 'sort_order') && (lst[i].checked))\n        {\n            sortOrder = lst[i].value;\n        }\n    }\n\n    for (var i=0; i<lst.length; i++)\n    {\n        if ((lst[i].name == 'col_hide') && (lst[i].checked))\n        {\n            var id = lst[i].value;\n            if (!first)\n            {\n                hide_id += \"|\";\n            }\n            hide_id += \"\" + id + \"\";\n            first = false;\n            if (id == sortCol)\n            {\n                valid = false;\n            }\n        }\n    }\n\n    if(!valid)\n    {\n        alert(\"The sorting column must be visible\");\n        return false;\n    }\n\n    sub.hideCols.value = hide_id;\n    sub.sortCol.value = sortCol;\n    sub.sortOrder.value = sortOrder;\n    sub.pageSize.value = f.pageSize.value;\n\n    sub.submit();\n}\n\nfunction checkAll()\n{\n    var f = document.table_config_form;\n    var u = f.elements;\n    for (var i = 0; i < u.length; i++)\n    {\n        if (u[i].name == 'col_hide')\n        {\n            u[i].checked = f.col_hide_master.checked ? 0 : u[i].checked;\n        }\n    }\n}\n\nfunction uncheckMaster()\n{\n    document.table_config_form.col_hide_master.checked = 0;\n}\n\n\n</script>\n\n<div style='padding:5px'>\n\n<form method=post name=table_config_form onsubmit='return check_table_config_form()'>\n");


// doit defaults to empty so a plain open only renders; tableId defaults to -1.
String doit = StringUtils.checkString( fr.getParameter( "doit"), "");
int tableId = StringUtils.checkInt( fr.getParameter( "tableId"), -1);

// Settings are keyed by company, user and the page id of tableId; a null result is rejected
// further down with an AustinException.
GenPerUcsUserConsoleSetting table = GenPerUcsUserConsoleSettingTable.getUserConsoleSetting( ctx, ctx.getCompanyId(), ((IUserData)ctx.getSecurityContext()).getUserId(), ctx.getPageId( tableId));

if (doit.equals("save"))
{
    // Without a pageSize parameter the fallback is checkInt of the literal "20", with 10 as that
    // call's own fallback.
    int pageSize = StringUtils.checkInt( fr.getParameter( "pageSize"),
	StringUtils.checkInt( "20", 10));
    String sortCol = StringUtils.checkString( fr.getParameter( "sortCol"), "");
    String sortOrder = StringUtils.checkString( fr.getParameter( "sortOrder"), SortingOrderEnum.ASCENDING_ENUM.db);
    String hideCols = StringUtils.checkString( fr.getParameter( "hideCols"), "");

    table.setPageSize( pageSize);
    // Stored as "column|order"; the parser further down splits on the first '|', and an empty
    // column means no sort column.
    table.setSortData( sortCol + "|" + sortOrder);
    table.setHideColumns( hideCols);

    GenPerUcsUserConsoleSettingTable.updateUserConsoleSetting( ctx, table);

    // Emits a call to close_win, which refreshes the opener window and closes this popup; the rest
    // of the page is still rendered into the response.
    out.println("<script language=\"JavaScript\">\nclose_win();\n</script>\n");
}

// headers is a "|"-separated column list; a leading '*' marks a column that cannot be hidden and,
// when sortable is "true", a trailing '*' marks a sortable one.
String headers = StringUtils.checkString( fr.getParameter( "headers"), "");
String sortable = StringUtils.checkString( fr.getParameter( "sortable"), "");

int sortColIndex = -1;
String sortColumn = "";
String sortOrderDB = SortingOrderEnum.ASCENDING_ENUM.db;

String[] rowCells = null;

if ( table != null )
{
    int rowPerPage = table.getPageSize();
    String sort = table.getSortData();
    int sepL = sort.indexOf( '|');
    // Text before the first '|' is the column and the rest is the order; with no '|' the whole
    // value is the column and the order stays ascending.
    if (sepL!=-1)
    {
	sortColumn = StringUtils.checkString( sort.substring(0,sepL), "");
	sortOrderDB = StringUtils.checkString( sort.substring(sepL + 1), SortingOrderEnum.ASCENDING_ENUM.db);
    }
    else
	sortColumn = StringUtils.checkString( sort, "");

    String hideColsList = table.getHideColumns();

    // Hidden column names are matched exactly against header tokens after their '*' markers are
    // removed.
    StringTokenizer stHide = new StringTokenizer(hideColsList,"|");

    Set hiddenCols = new HashSet();
    while (stHide.hasMoreTokens())
    {
	hiddenCols.add( stHide.nextToken());
    }

    // rowCells first serves as the column titles, and its length fixes the table's column count;
    // it is then refilled as the buffer for each row.
    if (sortable.equals("true"))
    {
	rowCells = new String[3];
	rowCells[0] = "Sort Column";
	rowCells[1] = "Hide";
	rowCells[2] = "Column";
    }
    else
    {
	rowCells = new String[2];
	rowCells[0] = "Hide";
	rowCells[1] = "Column";
    }

    TableBean tb = new TableBean( null, ctx, subMenu, "Configure Table", rowCells.length, rowCells, null, "");

    // Example: headers "*ID*|Name*|" gives tokens "*ID*", "Name*" and the closing quote; the first
    // loses its quote and becomes a disabled, sortable ID row, Name becomes a hideable, sortable
    // row, and the lone closing quote is skipped.
    StringTokenizer st = new StringTokenizer( headers, "|");

    // the first header token carries a leading quote character
    boolean hackTheQuote = true;
    int i=0;
    while (st.hasMoreTokens())
    {
	String token = StringUtils.checkString( st.nextToken(), "");

	if (hackTheQuote)
	{
	    token = token.substring(1);
	    hackTheQuote = false;
	}

	if (!token.equals("") && !token.equals("\""))
	{
	    // j walks the cells of the current row; in sortable mode a non-sortable column gets an
	    // empty first cell so the three columns stay aligned.
	    int j = 0;

	    boolean colDisable = false;

	    // a leading '*' marks a column that cannot be hidden
	    if (token.startsWith("*"))
	    {
		colDisable = true;
		token = token.substring(1, token.length());
	    }

	    if (sortable.equals("true") )
	    {
		// a trailing '*' marks a sortable column
		if (token.endsWith("*"))
		{
		token = token.substring( 0, token.length() - 1);
		String checked = "";

		// The radio is pre-selected when this column matches the stored sort column.
		if (sortColumn.equals(token))
		checked = " checked";

		rowCells[j++] = "<input type=radio name=radio_sort  value='"+escapeHtml(token)+"'" + checked + ">";
		}
		else
		rowCells[j++] = "";
	    }

	    String tmp = "<input type=checkbox onClick=uncheckMaster() name=col_hide value='"+
		escapeHtml(token)+"'" + (hiddenCols.contains(token) ? " checked" : "") +
		(colDisable ? " disabled" : "" ) +
	    ">";

	    // Hide checkbox is pre-checked when the column is in the stored hidden set and disabled
	    // when it carried a leading '*'.
	    rowCells[j++] = tmp;
	    rowCells[j] = escapeHtml(token);
	    tb.addRow( rowCells);
	}
	i++;
    }

    // Closing "None" row: its empty-valued radio means no sort column and is pre-selected when
    // none is stored; its master checkbox calls checkAll.
    int j = 0;

    if (sortable.equals("true"))
	rowCells[j++] = "<input type=radio name=radio_sort  value=''" + (sortColumn.equals("")?"checked":"" ) +  ">";

    rowCells[j++] = "<input type=checkbox name=col_hide_master onClick=checkAll()>";
    rowCells[j] = "None";

    tb.addRow( rowCells);

    out.println( tb.displayTable());

    // A fresh two-cell array, since the second table always has an Option and a Value column.
    rowCells = new String[2];
    rowCells[0] = "Option";
    rowCells[1] = "Value";

    TableBean tbOther = new TableBean( null, ctx, subMenu,
	"Other Options", rowCells.length, rowCells, null, "");

    // Sorting order row appears only for sortable tables; the stored order picks which radio is
    // pre-selected.
    if (sortable.equals("true"))
    {
	rowCells[0] = "Sorting order";
	rowCells[1] = "<input type=radio name=sort_order  value='"
	    +SortingOrderEnum.ASCENDING_ENUM.db+"' "
	    + (sortOrderDB.equals(SortingOrderEnum.ASCENDING_ENUM.db) ? "checked":"" )+">"+"Ascending"
	    + "<input type=radio name=sort_order  value='"
	    + SortingOrderEnum.DESCENDING_ENUM.db + "' "
	    + (sortOrderDB.equals(SortingOrderEnum.DESCENDING_ENUM.db) ? "checked":"" )+  ">"+"Descending";

	tbOther.addRow( rowCells);
    }

    // Page-size choices come from two number ranges, (2,4,1) then (5,100,5), appended in that
    // order; each choice is used as both value and label.
    ArrayList v = UtilBean.getNumberDropDownValues(2,4,1);
    v.addAll(UtilBean.getNumberDropDownValues(5,100,5));

    String[] choice = (String[]) v.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
    // The stored rows-per-page value is passed as the pre-selected choice.
    String dd = UtilBean.dropDown( ctx, "pageSize", choice, choice,
									(rowPerPage + ""),
	"", false);

    rowCells[0] = "Rows per page";
    rowCells[1] = dd.toString();

    tbOther.addRow( rowCells);

    out.println("<br>" + tbOther.displayTable());
}
else
    throw new AustinException("Failed to retrieve console settings for user.");

	    out.write("\n\n<br>\n\n");
	    // The submit button submits table_config_form, whose onsubmit handler runs the client-side
	    // check.
	    out.print(UtilBean.getSubmitButton(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "table_config_form", true));
	    // save_config posts back to this same page with doit=save and echoes headers and tableId,
	    // so the save request can load the same setting and rebuild the tables.
	    out.write("\n\n</form>\n\n<form method=post name=save_config action='");
	    out.print(Tools.getURL(ctx,subMenu));
	    out.write("' onSubmit='return true'>\n<input type=hidden name=doit value='save'>\n<input type=hidden name=headers value='");
	    out.print( escapeHtml(headers));
	    out.write("'>\n<input type=hidden name=tableId value='");
	    out.print( tableId);
	    out.write("'>\n<input type=hidden name=hideCols>\n<input type=hidden name=sortCol>\n<input type=hidden name=sortOrder value='");
	    out.print( SortingOrderEnum.ASCENDING_ENUM.db);
	    out.write("'>\n<input type=hidden name=pageSize>\n</form>\n\n</div>\n\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n\n");
	    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Server time is appended to the client-side sPerformance string and the page counter; any failure
// here is only printed so the page still completes.
try {
    loadTimer.stop();
    out.println( "sPerformance += \"[Server (ms): " + loadTimer.getDiff() + "]\";");
    AustinPerformance.update( subMenu, loadTimer.getDiff());
} catch(Throwable t)
{
    t.printStackTrace();
}

	    out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write("\n\n");
	    out.write('\n');

} catch(Throwable exception)
{
    // The default error output is a script that sends the top window to the static error page.
    String sError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n";
    sError += "</script>\n";
    try
    {
	if (!(exception instanceof AustinException))
	{
	    Logger.getLogger( "jsp.footer").error("Not an AustinException", exception);
	}
	// Only when exception_visible is configured as "true" and ctx.isAustin() does the stack trace
	// replace the redirect script.
	if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
	{
	    CharArrayWriter x = new CharArrayWriter( 1000);
	    PrintWriter p = new PrintWriter( x);
	    exception.printStackTrace( p);
	    sError = UtilBean.showError( ctx, x.toString());
	    p.close();
	}
    }
    catch(Throwable te)
    {
    } finally
    {
	// In the finally clause so the error output is written even if logging or building the trace
	// fails.
	out.println( sError);
    }
} finally
{
 try
    {
	    // Cleans up before the perf log is ended, then dumps that log inside its own transaction
	    // and commits it; any failure rolls back and is logged.
	    ctx.getDBContext().cleanUp();
	ctx.getPerfLog().end( "Page::"+ctx.getPageURL( subMenu));
	
	ctx.getDBContext().useTransaction();

	ctx.getPerfLog().dump();

	ctx.getDBContext().commit();
    } catch(Throwable iie)
    {
	ctx.getDBContext().rollback();
	iie.printStackTrace();
	Logger.getLogger( "jsp.footer").error( "Performance: rollback", iie);
    }finally
    {
	ctx.getDBContext().cleanUp();
    }
	// Unregisters the thread registered with registerJSP at the start of the page.
	FuzaoThread.unregisterThread();
}
	    
/**
 * Process forward tag if forward is requested inside jsp page
 */
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    // Forward parameters become a query string: the first key gets '?', the rest '&', e.g. a=1 and
    // b=2 give ?a=1&b=2 in the map's iteration order.
    StringBuffer fwdParam = new StringBuffer("");
    HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != fwdParams && fwdParams.size() > 0)
    {
        Map.Entry me;
        int counter = 0;
        for (Iterator i = fwdParams.entrySet().iterator(); i.hasNext();)
        {
            me = (Map.Entry) i.next();
            String key = (String) me.getKey();
            String value = (String) me.getValue();
            if (counter == 0)
            {
                fwdParam.append("?" + key + "=" + value + "");
            }
            else
            {
                fwdParam.append("&" + key + "=" + value + "");
            }
            counter++;
        }
    }
    
    // Buffered page output is discarded so the forward target writes a fresh response.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + fwdParam.toString());
    return;
}


	    out.write('\n');
	    out.write('\n');
	    out.write('\n');

	} catch (Exception ex) {
	    // autoFlush is true, so there is no need to flush here
	    if (out!=null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null)
		pageContext.handlePageException(ex);
	} catch (Error error) {
	    // Errors are rethrown unchanged; any other non-Exception Throwable is wrapped in a
	    // ServletException.
	    throw error;
	} catch (Throwable throwable) {
	    throw new ServletException(throwable);
	}
	finally {
	    // Flushes whatever remains and releases the page context on every exit path.
	    if (out instanceof JspWriterImpl) {
		((JspWriterImpl) out).flush();
	    }
	    if (_jspxFactory != null)
		_jspxFactory.releasePageContext(pageContext);
	}
    }
}
