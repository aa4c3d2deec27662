package help.content;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.util.Configuration;
import austin.util.Const;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class categorize_content_help extends org.apache.jasper.runtime.HttpJspBase {


  static int subMenu = ResourceList.HELP_SYSTEM_CATEGORIZE;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/content/categorize_content_help.jsp#1 $";
  static final String cvsTagName = "$Name:  $";



    // !!! DO NOT EDIT IT !!!
  private boolean _jspx_inited = false;
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (! _jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {
	// -------------------------------------
	// Initialize local variables 
  // -------------------------------------
	javax.servlet.jsp.JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
	Object page = this;
	try {

    if (!_jspx_inited) this._jspx_init();


  _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
  response.setContentType("text/html;charset=ISO-8859-1");
  pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
  pageContext.getServletContext();
  pageContext.getServletConfig();
  session = pageContext.getSession();
  out = pageContext.getOut();

      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");

  // Clear cache
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1"); // Proxies
  response.setHeader("Cache-Control", "no-cache");

      ( out ).write("\n\n");
      ( out ).write("\n\n");

    // Always send content in the configured charset
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      ( out ).write("\n");

AustinContext ctx = null;
synchronized (session) {
  ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null) {
    try {
      ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception exc) {
      throw new javax.servlet.ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
;
      ( out ).write("\n");

  if (!((austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

		// Remember the requested URL and forward to the login page
		HttpServletRequest req = new FuzaoRequest(request);
		String url = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(url);
 
      ( out ).write("\n");

    out.clear();
	pageContext.forward( austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

  }
  else {

        String errorPage = null;
        boolean throwNoPrivilegeException = false;

        try {
                austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                new FuzaoRequest(request);
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // check to see if user has access to view this page;
                // the no-privilege and sign-out pages are exempt
                if( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT     &&
                    ( !((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY     &&
                      subMenu != ResourceList.PAGE_OBJ_RENDERER            &&
                      subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP  &&
                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    )
                   )
                {
                        throwNoPrivilegeException = true;
                }

                // to ensure this page cannot be accessed for austin only page
                 if ( ((ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ) || throwNoPrivilegeException) &&
                                (ctx.getPageId(subMenu)).indexOf("HELP_") != 0)
                        {
                  ctx.setValid(false);
                }

                // save current sub menu
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

           ctx.getCompanyId();


      ( out ).write("\n\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH ) );
      ( out ).write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      ( out ).write("\n");
      ( out ).write("\n\n");
      ( out ).write("\n");
      ( out ).write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n    <p>&nbsp</p>\n<tr><td span class=\"subtitle\">\n<p>How can I categorize an item?</p>\n</td></tr>\n\n<tr><td span class=\"body\">\n<br>\nWithin Content Management, Exemplar provides the user with the tools to not only enhance the content that is stored for each item,\nbut also provides tools to organize the way that items can be accessed and viewed.  Exemplar achieves this by allowing the user\nto apply categorization schemes, known as category trees or taxonomies, to a catalog as a way to organize the items stored within it.\nFor more information on category trees, <a href='build_cat_tree_content.jsp'>click here</a>.\n<br><br>\n<b>Categorization</b> of an item can be done in two ways.<br>\nThey are:<br>\n<ul>\n<li>In Content Management:  <b>Move Item Function</b>\n<li>In Aggregation:  <b>Item to Category Map Feed</b>\n</ul>\n<br>\n</td></tr>\n\n<tr><td span class=\"subtitle\">\nMoving an Item to a Category\n</td></tr>\n\n<tr><td span class=\"body\">\nExemplar allows you to categorize an item on two different screens within Content Management.\nThe first screen that can be used is the item list screen, an example of which is displayed below.\nAs you can see along the bottom of the screen, you have the option to select which category tree you would like to categorize the item.\nOnce you select the correct tree, you then need to click on the \"Move Items in Tree\" button.\n<br><br>\n</td></tr>\n\n<tr><td>\n\n<img src='../images/content/Categorize1.gif' border='0' width='1024' height='488'>\n    <p>&nbsp;</p>\n</td></tr>\n\n<tr><td span class=\"body\">\nFrom here, a window pops up in which the user must select the category to which the item is to be moved.\nThat screen can be seen below.  Once the category has been selected, click on \"SAVE\" to commit the categorization of the item\nand close the pop up window.\n<br><br>\n</td></tr>\n\n<tr><td>\n<img src='../images/content/Categorize2.gif' border='0' width='768' height='536'>\n    <p>&nbsp;</p>\n</td></tr>\n\n<tr><td span class=\"body\">\nA user can also categorize an item from the item detail screen.  The screen below details the similar positioning and function\nof the button used to categorize item, \"Recategorize Within Tree.\"  This button is used in exactly the same way as\n\"Move Items in Tree\" was used in the item list screen.\n<br><br>\n\n</td></tr>\n\n<tr><td>\n<img src='../images/content/Categorize3.gif' border='0' width='603' height='482'>\n    <p>&nbsp;</p>\n</td></tr>\n\n<tr><td span class=\"subtitle\">\nItem to Category Map Feed\n</td></tr>\n\n<tr><td span class=\"body\">\n<br>\nThe alternative method of categorizing items is to use an item to category map feed.  The upload could simply be a list of\nProduct IDs (e.g. SKUs, Item Numbers) and its assignment within the category tree.  This is a feed type that can be setup and\nfetched like any other feed from the <a href='../aggregation/create_feed_aggregation_help.jsp'> aggregation console <a>.\n\n\n<br><br>\n\n\n</td></tr></table>\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n\n\n\n            <p>&nbsp;</p>\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n\n");
      ( out ).write("\n");
        }
        catch (Throwable e) {
                errorPage = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \""
                        + austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)
                        + "\"\n"
                        + "</script>\n";

                        try {
                        if (!(e instanceof AustinException)) {
                                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                        }

                        String exc = Configuration.getValue("exception_visible", "");
                        if (exc != null && exc.equals("true") && ctx.isAustin()) {
                                CharArrayWriter charOutStream = new CharArrayWriter(1000);
                                PrintWriter out2 = new PrintWriter(charOutStream);
                                e.printStackTrace(out2);
                                errorPage = austin.jspTools.UtilBean.showError(ctx, charOutStream.toString());
                                out2.close();
                        }
                }
                catch (Throwable ignore) {
                }
                finally {

                        out.println(errorPage);
                }

        }
        finally {
                try {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                }
                catch (Throwable e) {
                        ctx.getDBContext().rollback();
                        e.printStackTrace();
                        // this will record any failure
                        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                }
                finally {
                        ctx.getDBContext().cleanUp();
                }
                austin.util.FuzaoThread.unregisterThread();
        }


    if ( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() ) {

      ( out ).write("\n");
      ( out ).write("\n");
      ( out ).write("\n\n\n");

  } else {
	   // construct query string if a html page forward has parameters
		StringBuffer queryString = new StringBuffer("");
		HashMap params = ctx.getGUIContext().getJSPForwardParams();

		if ( null != params && params.size() > 0 ) {
			// set query string parameter	
			java.util.Set set = params.entrySet();
			java.util.Iterator iterator = set.iterator();
			int counter=0;
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();

				if ( 0 == counter )
					queryString.append("?" + key + "=" + value);
				else
					queryString.append("&" + key + "=" + value);

				counter++;
			}													
		}
out.clear();
	pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + queryString.toString() );

  }
  }


	} catch( Exception e ) {
		if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(e);
	} catch( Error e ) {
		throw e;
	} catch( Throwable t ) {
		throw new ServletException(t);
	} finally {
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
          ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
  }
}
