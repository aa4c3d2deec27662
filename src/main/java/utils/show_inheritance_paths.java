/*
 * Serves a page that lists which attributes of one catalog inherit values, with the target
 * hierarchy of each attribute's inheritance rule. _jspService gets or creates the session's
 * AustinContext and sends users whose security context is not valid to the login page. It then
 * checks access to this page and marks the context invalid when the page may not be viewed. The
 * values request parameter is split into attribute entries, each is queried for rule ids, and
 * those with a rule become TableBean rows. Afterwards the context's database work is cleaned up
 * and committed, and a pending forward URL set on the GUI context replaces the normal end of the
 * page.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenCtgNodNodeTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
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
import java.util.Iterator;
import java.util.Map;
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

import trigo_content.common.InheritanceRulesMgr;
import trigo_content.view.InheritanceView;

public class show_inheritance_paths extends HttpJspBase {
    /**
     * Page key passed to every ctx call below that takes a page (access check, page URL, perf log
     * label, current sub menu), so changing it changes which rights and labels apply.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/show_inheritance_paths.jsp#2 $";
    static final String cvsTagName = "$Name:  $";
    static Logger logger = Logger.getLogger("jsp.show_inheritance_paths");

    private boolean _jspx_inited = false;

    /**
     * Only sets the flag on the first call and does no other work; synchronized so concurrent
     * first requests still set it once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;

        Object page = this;
	JspWriter out = null;

        try {

            _jspx_init();

            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled, 8192-byte buffer with autoflush; the buffer is what lets the later
            // out.clear() calls discard text already written before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    HttpSession session = pageContext.getSession();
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
       out.write("\n");
       out.write("\n");
       out.write("\n");
       out.write("\n\n");
       out.write("\n");
       out.write("\n\n");
       out.write("\n");
       out.write("\n");
       out.write("\n\n\n\n");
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
	
	// Asks browsers and proxies not to cache, so each view reruns the access check and the rule
	// queries.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");
       out.write("\n\n");
       out.write("\n\n");
       // Replaces the ISO-8859-1 content type set above with the configured charset; this works
       // because nothing has been flushed yet.
       response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
       out.write("\n");

    AustinContext ctx = null;
    boolean ctx_new = false;
    // Locking the session makes the get-then-create of the "ctx" attribute one step, so two
    // parallel requests of one session do not each create and store their own context.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null) {
	    ctx_new = true;
            try {
		ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	    } catch (Exception exc) {
	        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
	    }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
    }
       out.write("\n");

    // FuzaoCODEGEN*** Check if valid
    if ( ! ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
	// The requested URI, checked by validateGotoURL, is stored as the GUI context's forward URL
	// before the login page is shown.
	HttpServletRequest scRequest = new FuzaoRequest(request);
	String sGoToURL = ctx.getGUIContext().validateGotoURL(scRequest.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(sGoToURL);
       out.write("\n");
       out.clear();
       pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

	// This return comes before the inner try, so the FuzaoThread registration and the database
	// cleanup in its finally block do not run; only the outer finally flushes the writer and
	// releases the page context.
	return;
    }

    // FuzaoCODEGEN***
    try {
	// Paired with FuzaoThread.unregisterThread() in the finally block below, which runs however
	// the page ends.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    // *********************************************************************
	    // *** WRITING YOUR OWN CODE START
	    // *********************************************************************
        FuzaoRequest scRequest = new FuzaoRequest(request);

	    // *********************************************************************
	    // *** WRITING YOUR OWN CODE END
	    // *********************************************************************

	ctx.getPerfLog().reset();
	// The log is reset before each page, and end() below uses the same "Page::" label so the
	// measured span matches.
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// ************************************************************
	// FuzaoCODEGEN*** START: code added to prevent access to every page
	// except the Login Page or the Login Error Page.
	// ************************************************************
        boolean bIsValid = ((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
	    (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
            ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
	    (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
            (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
	    (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT));
         
        // we should take the pages that are austin only in special mode
 	boolean bAustinOnly = (ctx.getPageAustinOnlyFlag( subMenu ) && ! ctx.isAustin());
	// Access holds if the page is one of the listed exempt pages or the security context grants
	// the "<pageId>__view" action; an Austin-only page is refused when ctx.isAustin() is false. A
	// page id "HELP_INDEX" gives indexOf 0 and is never invalidated, while "MY_HELP_X" gives a
	// non-zero value and is checked. Rendering continues below either way; only the context's
	// valid flag changes.
	if ((!bIsValid || bAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
	{    // help pages are never invalidated here
	    ctx.setValid(false);
	}
	// ************************************************************
	// FuzaoCODEGEN*** END: code added to prevent access to every page
	// except the Login Page or the Login Error Page.
	// *************************************************

	ctx.getGUIContext().setCurrentSubMenu(subMenu);

	// *********************************************************************
	// *** WRITING YOUR OWN CODE START
	// *********************************************************************

	int company_id = ctx.getCompanyId();

       out.write("\n\n");
       out.write("\n");
       out.write("\n\n<html>\n");
       out.write("<head>\n");
       out.write("<title>Inheritance locations</title>\n");
       out.print(UtilBean.getHeadFont());
       out.write("\n<script src=\"/js/tools.js\"></script>\n");
       out.print(ctx.getGUIContext().getLook().getStyleSheet());
       out.write("\n");
       out.print(UtilBean.getAppFont(ctx));
       out.write("\n</head>\n<body bgcolor=\"");
       out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
       out.write("\">\n");
       out.write("<script language='JavaScript'>\n\n");
       out.write("function close_win()\n");
       out.write("{\n");
       out.write("    close();\n");
       out.write("}\n\n");
       out.write("function isHere()\n");
       out.write("{\n");
       out.write("    if (opener == null || opener.closed)\n");
       out.write("        return false;\n");
       out.write("    return true;\n");
       out.write("}\n\n");
       // Takes the checked radio_sort value as the sort column and joins checked col_hide values
       // with "|" (boxes 2 and 5 give "2|5"); if the sort column is among the hidden ones it
       // alerts and returns false without submitting.
       out.write("function check_table_config_form() {\n");
       out.write("    var f = document.table_config_form;\n");
       out.write("    var sub = document.save_config;\n");
       out.write("    var sortCol =\"\";\n");
       out.write("    var hide_id = \"\";\n");
       out.write("    var valid = true;\n");
       out.write("    var first = true;\n\n\n");
       out.write("    var lst = f.elements;\n\n");
       out.write("    for (var i=0; i<lst.length; i++)\n");
       out.write("    {\n");
out.write("        if ((lst[i].name == 'radio_sort') && (lst[i].checked))\n"); // radio
       out.write("            sortCol = lst[i].value;\n");
       out.write("    }\n\n");
       out.write("    for (var i=0; i<lst.length; i++)\n");
       out.write("    {\n");
       out.write("        if ((lst[i].name == 'col_hide') && (lst[i].checked))\n");
       out.write("        {\n");
       out.write("            var id = lst[i].value;\n");
       out.write("            if (!first)\n");
       out.write("            {\n");
       out.write("                hide_id += \"|\";\n");
       out.write("            }\n");




       out.write("            hide_id += \"\" + id + \"\";\n");
       out.write("            first = false;\n");
       out.write("            if(id == sortCol)\n");
       out.write("                valid = false;\n");
       out.write("        }\n");
       out.write("    }\n\n");
       out.write("    if(!valid)\n");
       out.write("    {\n");
       out.write("        alert(\"The sorting column must be visible\");\n");
       out.write("        return false;\n");
       out.write("    }\n\n");
       out.write("    sub.hideCols.value = hide_id;\n");
       out.write("    sub.sortCol.value = sortCol;\n\n");
       out.write("    sub.submit();\n");
       out.write("}\n\n");
       out.write("function checkAll() {\n");
       out.write("    var f = document.table_config_form;\n");
       out.write("    var u = f.elements;\n");
       out.write("    for (var i=0; i<u.length; i++) {\n");
       out.write("        if (u[i].name == 'col_hide')\n");
       // With the master box checked every col_hide box is unchecked; with it unchecked each box
       // keeps its state.
       out.write("            u[i].checked = f.col_hide_master.checked ? 0 : u[i].checked;\n\n");
       out.write("    }\n\n");
       out.write("}\n\n");
       out.write("</script>\n\n\n");

// When inheritance is disabled for the install only this notice is printed and no table or query
// is made.
if (InheritanceRulesMgr.inheritanceDisabled) {
    out.println("Inheritance has been disabled for this install");
} else {
     
    // A missing values parameter gives an empty string, so the loop below adds no row and the
    // table shows its empty message; catalog_id falls back to -1 as passed to checkInt.
    String values = StringUtils.checkString(scRequest.getParameter("values"), "");
    int catalog_id = StringUtils.checkInt(scRequest.getParameter("catalog_id"), -1);
    String catalog_name = ctx.getCatalogMgr().getCatalogNameById(catalog_id);
    int version = ctx.getCatalogMgr().getCurrentVersion();

    // make a table of the columns names and values

    String[] column_names = {"Attribute", "Targets"};
    String[] column_aligns = {"align=center", ""};
    // Two columns, titled with the catalog name looked up from catalog_id; the empty message set
    // next is what users see when no attribute has a rule.
    TableBean table = new TableBean(scRequest, ctx, subMenu, "Inheritance Rules For " + catalog_name, column_names.length, column_names, null, "");
    table.setMsgIfEmpty("None of the attributes for this catalog are inheriting any values");

    // values holds entries separated by "X", each "id|name|nodeKind";
    // "12|Color|CATALOGX15|Size|ITEM" gives entry 12/Color/CATALOG and entry 15/Size/ITEM.
    StringTokenizer tokenizer = new StringTokenizer(values, "X");
    try {
 
        while (tokenizer.hasMoreTokens()) {
            String one_attr_str = tokenizer.nextToken();
            // we should get attr Id, Name, NodeKind
            // and target node names
            StringTokenizer st2 = new StringTokenizer(one_attr_str, "|");

            // A non-numeric id throws NumberFormatException and an entry with fewer than three
            // fields throws NoSuchElementException; either ends the loop through the catch below,
            // and rows added before it are still shown.
            int attr_id = Integer.parseInt(st2.nextToken());
            String attr_name = st2.nextToken();
            String attr_nodeKind = st2.nextToken();


            // make list of target node names
            ArrayList vectCTGNodes = new ArrayList();
            ArrayList vectOtherNodes = new ArrayList();
            // Only a kind exactly equal to "CATALOG" goes to the catalog list; any other kind goes
            // to the other list, and both lists are passed to InheritanceView.
            if ("CATALOG".equals(attr_nodeKind)) {
                vectCTGNodes.add(attr_name);
            } else {
                vectOtherNodes.add(attr_name);
            }
            // Rule ids for this attribute in this catalog, read as an int array through
            // Int1DProcessor.
            int[] rulesIds = (int[])QueryExec.getInhRuleIdsByNodeIdQ(ctx, attr_id, catalog_id, -1, austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT,austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT).execute(Int1DProcessor.inst());
            // An attribute with no rule (null or empty result) gets no row. The header array is
            // reused as the row buffer: slot 0 gets the attribute name read from the node table,
            // not the request, and slot 1 the HTML hierarchy of the first rule at the catalog's
            // current version.
            if (rulesIds != null && rulesIds.length>0) {
                // this attribute inherit smth.
                column_names[0] = GenCtgNodNodeTable.getByIdVersion(ctx,  ctx.getCompanyId(),attr_id,  austin.gendb.GenCtgSpecPartTable.CURRENT,  austin.gendb.GenCtgSpecPartTable.CURRENT).getName();
                column_names[1] = InheritanceView.getHierarchicalViewForRuleVersion(ctx, rulesIds[0], version, false, vectCTGNodes, vectOtherNodes);


                // add node and target nodes to TableBean row
                table.addRow(column_names);
                // Extra rules beyond the first are not shown; they only produce this warning.
                if (rulesIds.length > 1) {
                    logger.warn("There is more than one inheritance rule defined for that attribute " + column_names[0] + ".");
                }
            }
        }
    } catch(Exception e) {
        // The error note is printed and the table is still displayed after it with whatever rows
        // were added.
        System.out.println(" -- ERROR RENDERING PATH  --  ");
        out.println(UtilBean.showResult(ctx, "Error rendering path"));
    }
    out.println(table.displayTable());
}

       out.write("\n\n\n\n");
       out.write("</body>\n");
       out.write("\n");
       out.write("\n");
       out.write("\n");
       out.write("\n");
       out.write("\n");
       out.write("\n");
       out.write("\n\n");
       out.write("\n");

    }
    catch (Throwable e)
    {
	// Default output for any failure: a script that moves the top window to the static error page.
	String sRedirectToErrorURL = "<script language=\"JavaScript\">\n" +
	    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	    "</script>\n";
	// Failures while building the error output are swallowed; the finally still prints whatever
	// text sRedirectToErrorURL holds by then.
	try
	{
	    // Only non-AustinException throwables are logged with their stack trace.
	    if ( !(e instanceof AustinException) )
	    {
		Logger logger = Logger.getLogger("jsp.footer");
		logger.error("Not an AustinException", e);
	    }

	    // When the exception_visible setting is "true" and ctx.isAustin() holds, the stack trace
	    // text rendered by showError replaces the redirect script.
	    if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
	    {
		CharArrayWriter caw = new CharArrayWriter(1000);
		PrintWriter pw = new PrintWriter(caw);
		e.printStackTrace(pw);
		sRedirectToErrorURL = UtilBean.showError(ctx, caw.toString());
		pw.close();
	    }
	}
	catch (Throwable t)
	{
	    // do nothing
	}
	finally
	{
	    out.println(sRedirectToErrorURL);
	}
    }
    finally
    {
	try
	{
	    // Cleanup and end of timing come first; dump() runs between useTransaction() and commit(),
	    // so any database work it does is committed together. Any failure rolls back, and
	    // cleanUp() runs again in every case.
	    ctx.getDBContext().cleanUp();
	    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	    ctx.getDBContext().useTransaction();
	    ctx.getPerfLog().dump();
	    ctx.getDBContext().commit();
	}
	catch (Throwable t)
	{
	    ctx.getDBContext().rollback();
	    t.printStackTrace();
	    Logger.getLogger("jsp.footer").error("Performance: rollback",t);
	}
	finally
	{
	    ctx.getDBContext().cleanUp();
	}
	// Pairs with registerJSP above and runs after the database work is done.
	FuzaoThread.unregisterThread();
    }

 // Reached after any forward URL set during processing; the login redirect above returned before
 // this point. Parameters form a query string, first "?k=v" then "&k=v", so {a=1, b=2} gives
 // "?a=1&b=2" in HashMap order. The buffer is cleared and the closing html tag is not written.
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer sbParams = new StringBuffer("");
    HashMap mapForwardParams = ctx.getGUIContext().getJSPForwardParams();
    if ((null != mapForwardParams) && (mapForwardParams.size() > 0)) {
	int iCounter = 0;
	for (Iterator paramIterator = mapForwardParams.entrySet().iterator(); paramIterator.hasNext(); iCounter++) {
	    Map.Entry entry = (Map.Entry) paramIterator.next();
	    String sKey = (String) entry.getKey();
	    String sValue = (String) entry.getValue();
	    if (iCounter == 0) {
		sbParams.append("?" + sKey + "=" + sValue + "");
	    } else {
		sbParams.append("&" + sKey + "=" + sValue + "");
	    }
	}
    }
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbParams.toString());

 } else {
       out.write("\n");
       out.write("\n");
       out.write("\n</html>\n");

 }
	    }
        catch (Exception ex) {
	    // The buffer is cleared only when the writer is buffered, then the exception goes to the
	    // container's page error handling; Errors are rethrown as they are and other throwables
	    // are wrapped in ServletException.
	    if (out != null && out.getBufferSize() != 0) out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(ex);
        }
        catch (Error err) {
          throw err;
        }
        catch (Throwable t) {
          throw new ServletException(t);
        }
	finally
	{
            // Runs on every path, including the early login return, so buffered output is sent and
            // the page context is released.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
	    if (_jspxFactory != null)  _jspxFactory.releasePageContext(pageContext);
	}
    }
}
