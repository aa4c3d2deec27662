/*
 * Serves a fixed help page on exporting a catalog through syndication, wrapped in the same
 * session, login, access and logging steps other pages use. Each request gets or creates a
 * session-scoped context bean, and an invalid login stores the requested URL and forwards to the
 * login page. Otherwise the page registers the thread, starts a performance timer, checks view
 * access and writes the help HTML. Finally blocks then end the timer, commit or roll back the
 * database context and unregister the thread. If the context holds a forward URL afterwards, the
 * output is cleared and the request is forwarded there with the stored parameters as a query
 * string.
 */
package help.syndication;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

public class export_catalog_syndication_help extends HttpJspBase {
	
	/**
	 * Resource id that drives every page lookup below: the page URL for thread registration and
	 * timing labels, the page id for the access check and the help-page exemption, and the current
	 * submenu. It is static, so all requests share the same value.
	 */
	static int subMenu = ResourceList.HELP_SYSTEM_EXPORT_CATALOG;

	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/syndication/export_catalog_syndication_help.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
  /**
   * Set once by _jspx_init and never reset; no other state is prepared there.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests set the flag under one lock; the method has no
   * other effect.
   */
  public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
          _jspx_inited = true;
      }
  }
  /**
   * Builds the page context, ensures a session context exists, then either forwards to login or
   * renders the help body. Errors raised while rendering become a redirect script in the output.
   * Errors from the setup or forward steps go to the page context's exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {
    JspFactory __jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    try {        

      _jspx_init();

      __jspxFactory = JspFactory.getDefaultFactory();
      // The content type set later with the configured charset replaces this one; both calls come
      // before any output is flushed.
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page, session required, an 8192-char buffer and autoflush. The buffer is what
      // lets the later out.clear() calls drop already written whitespace before a forward.
      pageContext = __jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // Whitespace left between page directives; it sits in the buffer and is discarded if the
      // request is forwarded.
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');


	
	 // Providing the expiration headers for the JSP page in order to
	 // disable the caching of the page

	 response.setHeader("Pragma", "no-cache");
	 response.setHeader("Expires", "-1");
	 response.setHeader("Cache-Control", "no-cache");
	 

      out.write("\n\n");
      out.write("\n\n");
      // Sets the response charset from a shared constant, so the bytes sent match the configured
      // encoding rather than the ISO-8859-1 set at the start.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
 // Locking the session means two concurrent requests in one session cannot each create a context
 // and overwrite the other's. The first request creates and stores it, and later ones read the
 // stored bean.
 AustinContext ctx = null; synchronized (session) {
    	ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    	if (ctx == null) {
            try {
          		// Instantiated through this class's loader by class name. Any failure is rethrown
          		// as a ServletException naming the class, so the page never continues with a null
          		// context.
          		ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          	} catch (Exception exc) {
           	    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
           	}
           	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    	}
 } 
      out.write('\n');
 
    // The security context is cast to the authentication view; when it reports the login as not
    // valid, the user is sent to the login page instead of this one.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
       FuzaoRequest wraper = new FuzaoRequest(request);
       // The request URI is passed through validateGotoURL and stored as the forward URL, so the
       // login flow can come back to this page afterwards.
       String url = ctx.getGUIContext().validateGotoURL(wraper.getRequestURI());
       ctx.getGUIContext().setJSPForwardURL(url);
      
      out.write('\n');
      // Clearing the buffer drops the whitespace already written; a forward needs no body sent
      // before it.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      // Returning here skips the main try block, so the performance timer and thread registration
      // are never started and the finally that closes them does not run.
      return; }
 
   try {
      // Paired with unregisterThread in the finally below, which runs on both normal and failed
      // rendering.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); 
  		// wrap the servlet request parameter in a FuzaoRequest.
 	 	new FuzaoRequest(request);
 	 	// reset the time for this page request.
 	 	ctx.getPerfLog().reset();
		// The label "Page::" plus the page URL must match the one passed to end() in the finally
		// block so the timer closes the same entry.
		ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

		// Access is granted outright for a fixed set of page ids, or when the access handler
		// allows the action named by the page id plus "__view". For a page id HELP_X, the action
		// id is looked up for "HELP_X__view".
		boolean hasAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
					subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
					((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ||
					subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
					subMenu == ResourceList.PAGE_OBJ_RENDERER  ||
					subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP  ||
					subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

		// True only when the page is flagged as restricted and the context's isAustin() is false.
		final boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu)
				&& ! ctx.isAustin();
		// A denied page is still rendered; only page ids not starting with "HELP_" mark the
		// context invalid. For "HELP_SEARCH", indexOf returns 0 and the context stays valid; for
		// "ADMIN_HELP", it returns 6 and the context is invalidated.
		if (!hasAccess || austinOnly) {
			// pages that may not be shown mark the context invalid, help pages excepted
			if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
				ctx.setValid(false);
			}
		}

      // set the current submenu in the JSP context for this page.
	  	ctx.getGUIContext().setCurrentSubMenu(subMenu);
		ctx.getCompanyId();
		
      out.write("\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // The script uppercases a non-empty keyword before submitting the search form, and alerts on
      // an empty or null one. The header's search form sits inside an HTML comment, so browsers do
      // not display it, though its action URL is still computed.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // Form action built by HelpTools for the help search resource, using the current context.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Static help body with no values taken from the request or context.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I export a catalog?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Syndication</b>.\n<br>\n<br>\nSyndication is the method that a supplier uses to distribute their product catalog to customers.\nKorvel allows the supplier to connect to multiple marketplaces with multiple catalogs using a\nsingle repository of data within Korvel.\n<br>\n<br>\nThe console is the center of operations for the Syndication module.  From here, the user can\nview all previously created and saved catalog syndications.  Syndication is composed of a file\ntransfer protocol, a catalog name, a catalog to marketplace specification mapping, the output\nfile type and a regular schedule when it will be run automatically.\n<br>\n<br>\n<b>Add a New Syndication</b><br>\nAdding a new distribution to a marketplace is started by clicking on the new button at the bottom\nof the console screen.  A new syndication is composed of the following ten (10) components:\n<br>\n<br>\n<ul>\n<li>Destination Marketplace\n<li>Catalog to Distribute\n<li>Catalog Version\n<li>Category Tree\n<li>Syndication Type\n<li>Catalog to Marketplace Specification Map\n<li>Group of Items\n<li>Schedule for Upload\n<li>Catalog Distribution Destinations\n<li>Catalog Export Script (Customer on a Marketplace or eProcurement Application)\n</ul>\nAll of these items detail exactly which set of catalog items to syndicate, when to create it\nand in what format.  The following details each of the individual components within the syndication.\n<br>\n<br>\n<b>Destination Marketplace </b><br>\nThe marketplace specification is used to define the exact requirements of the destination\nmarketplace.  The specification itself dictates the format, length and necessity of each field\nof data that will eventually be sent to the marketplace or eProcurement application.  By selecting\nthe correct specification, the user ensures that the file that will be generated will adhere to the\nmarketplaces requirements.\n<br>\n<br>\nThe marketplace specification is similar to both the file specification and the catalog\nspecification, both of which are defined by the user. A marketplace specification, however,\nis both defined and maintained by Korvel. This allows users to be more focused on maintaining their\nown Aggregation and Content Management needs. This interface allows the only allows the user\nselect a named marketplace specification.<br><br>\n<b>Catalog to Distribute</b><br>\nHere, the user specifies the catalog to be syndicated. The user can select any of the\npreviously created catalogs, or he or she can create a new catalog to syndicate. Typically,\nthe catalog selected for syndication to a specific customer on a marketplace will be a\ncustomer-specific (child) catalog. That is, it will only include information that is specific\nto particular customers. This information might include data such as pricing, contract effective\ndates and customer product IDs. Using the catalog to marketplace specification map detailed in\none of the sections below, Korvel can syndicate data from both the master and child catalogs.<br><br>\n<b>Catalog Version</b><br>\nNot only does the user have the opportunity to select the catalog to be syndicated, they also\nmay select the version of the catalog.  Korvel automatically saves every version of every catalog\nthat is uploaded and modified through Content Management. It also creates versions when a feed\nor a syndication is run using this catalog. This feature allows a user can syndicate an older\nversion of the same catalog in the event that, for example, some items were added to a catalog\nthat are not supposed to be sent to a particular customer.<br><br>\n<b>Category Tree</b><br>\nThis feature allows a user to syndicate each item\u00c2\u0092s categorization within one of the selected\ncatalog\u00c2\u0092s category trees.  Although selecting the category tree itself will determine which\ncategories will be syndicated, it does not ensure that the categories themselves are sent with\nthe output file.  The categories themselves must be included as part of this syndication\u00c2\u0092s catalog\nexport script, which will be discussed later within this document.  The catalog export script\nrequires configuration by a Korvel employee and the output file will not include categories unless\nit has been written into the catalog export script.<br><br>\n<b>Syndication Type</b><br>\nBy selecting the syndication type, Korvel provides the user with option of selecting whether\nto syndicate an entire catalog versus simply an update to the catalog.  Some marketplaces and\neProcurement applications support allowing suppliers to send updates to catalog data rather than\nan entire new catalog to replace an older version.  When selecting the syndication type, the user\nhas two choices.  They are \"Items of that version\" and \"Difference with an older version.\"\nThe \"Items of that version\" represents a syndication that would include all of the items within\nthe catalog, while \"Difference with an older version\" is only the items that have been added\nor modified when compared to an older version of the catalog.\n<br>\n<br>\nIf the user selects \"Difference with an older version,\" he or she must now select the older\nversion of the catalog that will determine the group of items based on the differences in terms\nof additions and modifications between the selected versions.<br><br>\n<b>Catalog to Marketplace Specification Map</b><br>\nSince both the source of the data (catalog) and its destination has been selected (marketplace),\nthe user must now decide which data is to be mapped to which fields. This mapping, similar to\na file to catalog specification mapping, is created by matching the fields of data in the catalog\nspecification with those in the marketplace specification using a series of pull down menus. This\nmapping, however, differs from the file to catalog map in that it allows you to map data from both\nthe master and child catalogs if a catalog that uses a link catalog specification is being\nsyndicated. Korvel allows the user to use or modify existing data maps (if one has already been\nbuilt), or to create new data maps.<br><br>\n<b>Group of Items</b><br>\nThe user is also permitted to select a group of items from the entire catalog to push to the\nspecified customers on the specified marketplace. The user can use the Basic or Advanced\nSelection features from the Content Management module. While building the syndication, it is\npossible to use or modify a previously built item selection, or the use can create a new item\nselection.  For more on this functionality, please refer to the Item Selection section of the\nContent Management documentation.<br><br>\n<b>Schedule for Upload</b><br>\nHere, the user can schedule the syndication to run automatically. The user must select the\ntime, date, frequency (one time only, weekly, daily, hourly), and description (a name to be\nused for reference) of the upload.  The user can also choose to skip the scheduling process\nin order to keep the upload process completely manual.<br><br>\n<b>Catalog Distribution Destinations</b><br>\nA catalog, once syndicated, can be sent out to multiple destinations for purposes of approval\nand/or verification.  The distribution component of a syndication allows a user to select the\ndestinations to which the catalog is to be sent.  The catalog can be sent out in the form of\nan email (in the body of the email), ftp, or via XML Connect to a specific trading partner.<br><br>\n<b>Catalog Export Script</b><br>\nEven though a supplier may be syndicating to multiple customers on a specific eProcurement\nplatform such as Ariba or Commerce One, many times each customer on those platforms want the\ndata sent to them in a slightly different format.  The catalog export script allows for\ncustomization of the data that is to be included in that output file.  A script is created, saved\nand named for individual customers based on their specific needs by Korvel.  When trying to decide\nwhich script to choose when creating a syndication, look for the script that includes the name of\nthe customer that the file is to be sent to. The export scripts are built entirely by and\nmaintained at Korvel.<br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Trailing template whitespace and an empty paragraph that close the page body.
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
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

   } catch (Throwable e1) {
    // Default error output: a script that moves the top-level window to the static error page. It
    // is what the user gets unless debug output replaces it.
    String errorRedirect = "<script language=\"JavaScript\">\n"
        +"top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"
        +"</script>\n";
    try {
    	// Only exceptions that are not AustinException are logged here, under the "jsp.footer"
    	// logger.
    	if(!(e1 instanceof AustinException)) {
    		    Logger l = Logger.getLogger("jsp.footer");
    		    l.error("Not an AustinException", e1);
    	 }
       // The stack trace is shown in the page only when the configuration value is exactly "true"
       // and the context's isAustin() is true. The default of "" keeps it off.
       String debug = Configuration.getValue("exception_visible", "");
       if ("true".equals(debug)       && ctx.isAustin()){
          // Collects the printed stack trace in memory; the 1000-char size is only a starting
          // capacity and grows as needed.
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(cw);
          e1.printStackTrace(pw);
          errorRedirect = UtilBean.showError(ctx, cw.toString());
          pw.close();
       }
    } catch (Throwable e) {
    } finally {
       // Printed from a finally block, so the redirect script is still written even if logging or
       // building the debug view throws.
       out.println(errorRedirect);
    }
   } finally {
   
      // Closes out the request in order: release database resources, end the page timer, open a
      // transaction for the log dump, then commit. Any failure rolls back and is logged, and
      // cleanUp runs again in the inner finally.
      try {
  	 	   ctx.getDBContext().cleanUp();
  		   // end the performance log
  		   ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
	  	// A transaction is started here so that the performance dump that follows is committed
	  	// together by the commit below.
	  	ctx.getDBContext().useTransaction();
  		   // dump the performance log.
  		   ctx.getPerfLog().dump();
	  	ctx.getDBContext().commit();
      } catch (Throwable e) {
	  	// Undoes the transaction opened for the dump; the stack trace is printed and also logged
	  	// as a performance rollback.
	  	ctx.getDBContext().rollback();
	  		e.printStackTrace();
		    Logger l = Logger.getLogger("jsp.footer");
		    l.error("Performance: rollback", e);
      } finally {
         // Runs whether the commit succeeded or was rolled back, so database resources are
         // released again after the dump.
         ctx.getDBContext().cleanUp();
      }
  		// Ends the registration made by registerJSP at the start of the main try block.
  		FuzaoThread.unregisterThread();
   }

   // Without a context, GUI context or pending forward, the page ends with its rendered output.
   // This is the normal path for a help page that nothing redirected.
   if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
   	
      out.write('\n');
      out.write('\n');
      out.write('\n');

     return ;
   }

   // Builds the query string from the stored forward parameters: the first entry gets "?", the
   // rest "&". With {a=1, b=2} it yields "?a=1&b=2" or "?b=2&a=1", since HashMap order is not
   // fixed. Keys and values are appended as given.
   StringBuffer sb = new StringBuffer("");
   HashMap params = ctx.getGUIContext().getJSPForwardParams();
   // A null or empty map leaves the string empty, so the forward URL is used unchanged.
   if ( null != params && params.size() > 0) {
      int i = 0;
      Iterator it = params.entrySet().iterator();
        for (; it.hasNext(); i++) {
            Map.Entry me = (Map.Entry)it.next();
            String key = (String)me.getKey();
            String val = (String)me.getValue();
            if ( i == 0 ) {
               sb.append("?").append(key).append("=").append(val).append("");
            } else {
               sb.append("&").append(key).append("=").append(val).append("");
            }
          }
   }
   // Clears the rendered help page from the buffer before forwarding, since a forward cannot carry
   // a body already written.
   out.clear();
   pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + sb.toString() );

    } catch (Exception t) {
      // Catches failures outside the inner error handling, such as context creation or the
      // forwards, drops any buffered output and passes the exception to the page context's
      // handler.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Flushes what remains in the writer and returns the page context to the factory on every
      // path.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush(); if (__jspxFactory != null) __jspxFactory.releasePageContext(pageContext);
    }
  }
}
