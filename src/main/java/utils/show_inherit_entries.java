/*
 * Renders an HTML page that lists the entries which may inherit data for one node of a catalog
 * item or of a category, as a servlet page built on HttpJspBase. Each request gets or creates a
 * session-scoped AustinContext, sends a user with an invalid security context to the login page,
 * and sends a user without access to the no-privilege page. It then reads the node, entry and
 * container ids from the request and asks InheritingEntries for the inheriting items, and for a
 * category also the inheriting categories. Each table row links to a hidden form that posts to the
 * item or category data-entry page in the right frame. After the page is written, a finally block
 * cleans up the database context and commits the timing log, and then any forward stored on the
 * GUI context is followed.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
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
import java.util.Locale;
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

import trigo_content.common.InheritingEntries;
import trigo_content.common.Item;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.common.AbstractEntry;
import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class show_inherit_entries
extends HttpJspBase {

     /**
      * Page identifier used for the title, the page URL, the access check, the current submenu,
      * the paragraph heading and the recorded server time.
      */
     static int subMenu = ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES;

  private boolean _jspx_inited = false;


  /**
   * Only sets the flag on the first call; synchronized so that concurrent first requests set it
   * once.
   */
  public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
          _jspx_inited = true;
      }
  }



    /**
     * Runs in three stages: setup and access checks, rendering inside an inner try whose finally
     * releases database and thread state, and then an optional forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

       JspFactory _jspxFactory = null;
       PageContext pageContext = null;
       HttpSession session = null;
       JspWriter out = null;
       Object page = this;

  
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are an empty error page URL, a session, an 8192-character buffer and autoflush,
      // so early output stays buffered and headers can still be changed below.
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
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

		// Headers ask the browser not to cache, so every visit fetches fresh inheritance data.
		response.setHeader("Pragma","no-cache");
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache");
	
      out.write("\n\n");
      out.write("\n\n");


   // Replaces the content type set above; this still takes effect because only buffered newlines
   // have been written so far.
   response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
   
      out.write("\n");

  AustinContext ctx; 
  // Locking the session stops two concurrent requests in the same session from each creating a
  // context and overwriting the other's.
  synchronized (session) {
    if ((ctx=(AustinContext)
        pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE))==null){
       try {
	 // The bean is created through the page's own class loader, and any failure is rethrown as a
	 // ServletException with the cause attached.
	 ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
       } catch (Exception exc) {
	 throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
       }
       pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

  
      out.write("\n");

  // Before sending the user to login, the requested URI is checked by validateGotoURL and stored
  // as the forward target, and the buffer is cleared so that forward finds no output.
  if ( !ctx.getSecurityContext().isValid()) {
        HttpServletRequest newRequest = new FuzaoRequest(request);
        String requestURI = newRequest.getRequestURI();
        requestURI = ctx.getGUIContext().validateGotoURL(requestURI);
        ctx.getGUIContext().setJSPForwardURL(requestURI);
        
      out.write("\n");

          out.clear();

          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
           return;
        }
    // Its finally block performs the database cleanup, the timing dump and the thread
    // unregistration for everything from here on.
    try {
           // Paired with FuzaoThread.unregisterThread in the finally block below.
           FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          HttpServletRequest newRequest = new FuzaoRequest(request);
	// The log is reset before begin, so the dump at the end holds only this page; the matching end
	// call sits in the finally block.
	ctx.getPerfLog().reset();

          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

   // Access is granted when the page is one of the listed exempt pages, or when the security
   // context allows the action whose id is the page id with "__view" appended.
   boolean denyAccess =
                    !(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
		      subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
		      ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ||
		      subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
		      subMenu == ResourceList.PAGE_OBJ_RENDERER ||
		      subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
		      subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
      // A page whose getPageAustinOnlyFlag is set is also denied when ctx.isAustin() is false.
      boolean denyAustinOnlyAccess =
	ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	
      // A page id beginning with "HELP_" (indexOf returns 0) is never denied; a denial marks the
      // context invalid and forwards with an empty buffer.
      if ((denyAccess || denyAustinOnlyAccess)
          && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
          return;
      }
   ctx.getGUIContext().setCurrentSubMenu(subMenu);
     ctx.getCompanyId();
	  
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // initialTime is read by the client timing script near the end of the page.
      out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");


	// Server time is measured from here to timer.stop() in the footer script.
	AustinTimer timer = new AustinTimer();

	// The value is split on underscores, so "en_US" gives language "en", country "US" and an empty
	// variant; missing parts stay empty and tokens after the third are ignored.
	if((newRequest.getParameter("language")) != null) {
		String temp =newRequest.getParameter("language");
		String sLang = "";
		String sCountry = "";
		String sVariant = "";
        	StringTokenizer t = new StringTokenizer(temp, "_");
        	if(t.hasMoreTokens()){
                	sLang = t.nextToken();
                	if(t.hasMoreTokens()){
                        	sCountry = t.nextToken();
                        	if(t.hasMoreTokens()){
                                	sVariant = t.nextToken();
                        	}
                	}
        	}
		Locale locale = new Locale(sLang, sCountry, sVariant); 
		ctx.getLocaleContext().setLocale(locale);
	}

      out.write("\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
      out.write("\n");


 
      out.write("\n\n<script language=\"JavaScript\" src=\"/js/rightpane.jsp\"></script>\n<script language='JavaScript'>\n\nfunction close_win()\n{\n    close();\n}\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n</script>\n\n\n");


String entryType;
   int containerId,entryId,nodeId;
      	// Missing ids fall back to -1, and the entry type falls back to "itm".
      	nodeId = StringUtils.checkInt(newRequest.getParameter("node_id"), -1);
	entryId = StringUtils.checkInt(newRequest.getParameter("entry_id"), -1);
	containerId = StringUtils.checkInt(newRequest.getParameter("container_id"), -1);
	entryType = StringUtils.checkString(newRequest.getParameter("entry_type"), "itm");

  
     ctx.getCompanyId();


	// The current catalog version is used both for the category tree lookup and in every link
	// written into the page.
	int version_id_pk = trigo_content.common.Catalog.CURRENT;
	ArrayList InheritingEntriesList= new ArrayList();
	ICatalog catalog = null;
	String parentPK ="";
	TableBean tbl = null;

	// The message is written but rendering goes on; if a lookup below throws, the list stays empty
	// and the heading stays an empty string.
	if (containerId == -1 || entryId == -1 || nodeId == -1) {

		out.println("Error with getting data");
	}

// Any entry_type other than "itm" is handled as a category.
if ("itm".equals(entryType)){
    try {
	catalog =  ctx.getCatalogMgr().getCatalogById(containerId);
	// The item is cast to AbstractEntry for its primary key and the catalog to INamed for its
	// name.
	Item item = (Item)catalog.getItemById(entryId);
	InheritingEntriesList = InheritingEntries.getItemsInheritingDataForNode(ctx, item, nodeId);
	String itemPK = ((AbstractEntry)item).getPrimaryKey();
	// Heading link showing the catalog name in bold and the item primary key in brackets, both
	// HTML-escaped, which calls openParentItem with the version, catalog and item ids.
	parentPK = "<a href='' onclick='openParentItem(\"" + version_id_pk + "\", \"" + containerId + "\", \"" + entryId + "\"); return false;'>"  +  "<font color='#ffffff'><b> " + StringUtils.escapeForHTML(((INamed)catalog).getName()) + " </b>  [ " + StringUtils.escapeForHTML(itemPK) + " ]"+"</font></a>";
    }  catch(Exception ex) {}
}
else{
    try{
       // Categories are looked up in the tree for this container at the current version.
       ICategoryTree catTree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(containerId, version_id_pk);
       ICategory category = catTree.getCategory(entryId);
       InheritingEntriesList = InheritingEntries.getItemsInheritingDataForNode(ctx, category, nodeId);
       parentPK = StringUtils.escapeForHTML(category.getPrettyName());
	parentPK = "<a href='' onclick='openParentCategory(\"" + version_id_pk + "\", \"" + containerId + "\", \"" + entryId + "\"); return false;'>"  +  "<font color='#ffffff'>"+ parentPK+"</font>"+"</a>";

	// Only column 0 of each row, the category id, is read below.
	int[][] categArray = InheritingEntries.getCategoriesInheritingDataForNode(ctx, category, nodeId);
	String[] catCols = {" Category Inheriting data"};
	// tbl is assigned only in this branch, so the category table appears only for categories.
	tbl = new TableBean(newRequest, ctx, subMenu, "Category", catCols.length, catCols, null, "");
	tbl.setMsgIfEmpty("No Category inherits this Attribute");
	for (int k = 0; k < categArray.length; k++)
		{
		int cat_p = categArray[k][0];
	 	ICategory cat_pp = catTree.getCategory(cat_p);
		// The one-element array is overwritten on each pass before it is handed to addRow.
		catCols[0] = "<a href='' onclick='openParentCategory(\"" + version_id_pk + "\", \"" + containerId + "\", \"" + cat_p + "\"); return false;'>"  +  StringUtils.escapeForHTML(cat_pp.getPrettyName()) + "</a> <br>";
		tbl.addRow(catCols);
		}


    }catch(Exception ex) {}
}

  
      // parentPK, a ready-made HTML link or an empty string, becomes the paragraph heading.
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, parentPK, -1));

      out.println("<br>");

	if (tbl != null){
    		out.println(tbl.displayTable());
      		out.println("<br>");
	}

	String[] cols = {" Items "};
	// tbl is reused for the items table after any category table has already been printed.
	tbl = new TableBean(newRequest, ctx, subMenu, "Items that may Inherit Data for Attribute", cols.length, cols, null, "");
	tbl.setMsgIfEmpty("No Items appear to be in the Inheritance Paths for this Attribute");

	for(int k=0; k<InheritingEntriesList.size(); k++){

		InheritingEntries inheritingEntries =  (InheritingEntries)InheritingEntriesList.get(k);

		int itemId = inheritingEntries.getItemId();

		int catalogID= inheritingEntries.getCatalogId();
			
		String itemPK = inheritingEntries.getPrimaryKey();
		
		// The catalog name is looked up once per row, by the catalog id stored on the entry.
		String catalogName = ctx.getCatalogMgr().getCatalogNameById(catalogID);

		// Each row links to openParentItem with that entry's own catalog and item ids, not the
		// page's container.
		cols[0] = "<a href='' onclick='openParentItem(\"" + version_id_pk + "\", \"" + catalogID + "\", \"" + itemId + "\"); return false;'>"  +  "<b>"+StringUtils.escapeForHTML(catalogName)+" </b> [  " + StringUtils.escapeForHTML(itemPK) + "  ] "+"</a>";
		tbl.addRow(cols);

		}

	out.println(tbl.displayTable());

	out.println("<br>");


  
  	out.println(ctx.getGUIContext().getLook().endParagraph());

      // Each client function fills the hidden fields of its form and submits it through
      // openInRightPane; both forms post to the frame named rightframe.
      out.write("\n\n<script language='JavaScript'>\n\n    function openParentItem(v, ctg, itm)\n    {\n        var msg = \"Acme is loading your item. \";\n        openInRightPane(function () {\n            var f = document.goto_item_form;\n            f.version_id.value = v;\n            f.catalog_id.value = ctg;\n            f.item_id.value = itm;\n            f.submit();\n            return false;\n        }, msg);\n    }\n\n    function openParentCategory(v, ctr, cat)\n    {\n        var msg = \"Acme is loading your category. \";\n        openInRightPane(function () {\n            opener.name=\"rightframe\";\n            var f = document.goto_category_form;\n            f.version_id.value = v;\n            f.ctr_id.value = ctr;\n            f.category_id.value = cat;\n            f.submit();\n            return false;\n        }, msg);\n    }\n\n</script>\n\n<form method=post target='rightframe' rightframe name=goto_item_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      out.write("' onsubmit='return true'>\n<input type=hidden name=catalog_id value=\"\">\n<input type=hidden name=ctr_id value=\"\">\n<input type=hidden name=item_id value=\"\">\n<input type=hidden name=version_id value=\"\">\n<input type=hidden name=doit value=\"modify_item_in_data_entry\">\n</form>\n\n<form method=post target='rightframe' name=goto_category_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      out.write("' onsubmit='return true'>\n<input type=hidden name=ctr_id value=\"\">\n<input type=hidden name=category_id value=\"\">\n<input type=hidden name=version_id value=\"\">\n<input type=hidden name=doit value=\"view_category\">\n</form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
  
      // Client time is the current time minus initialTime, which was recorded at the top of the
      // page.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


		  // A timing failure is only printed, so the closing script and HTML are still written.
		  try
		  {
		      timer.stop();
		      // The same server time is written into the script and recorded against this page by
		      // AustinPerformance.update.
		      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		      AustinPerformance.update(subMenu, timer.getDiff());
		  }
		  catch(Throwable t)
		  {
		      t.printStackTrace();
		  }
		  
      out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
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
  }
  catch (Throwable h) 
  {
         	// By default the error output is a script that sends the top window to the static
         	// error page.
         	String errMsg = 
      		"<script language=\"JavaScript\">\n"+ 
      		"top.document.location.href = \"" + 
		Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
      		"</script>\n";
    try {
      // Throwables that are not an AustinException are logged under "jsp.footer".
      if (!(h instanceof AustinException)) 
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", h);
      }
      // The stack trace is shown in place of the redirect only when the "exception_visible"
      // setting is "true" and ctx.isAustin() is true.
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) 
      { 
        CharArrayWriter cw = new CharArrayWriter(1000); 
        PrintWriter pw = new PrintWriter(cw); 
        h.printStackTrace(pw); 
        errMsg =  UtilBean.showError(ctx, cw.toString()); 
        pw.close(); 
      } 

    } catch (Throwable t) {
    }
    finally{
      // The finally block makes sure one error message is printed, even if logging or formatting
      // the trace throws.
      out.println(errMsg);
    }
  }
  finally {
    try {
       // The page's database state is cleaned up first, then the timing end and dump run after
       // useTransaction and are committed, or rolled back if any step throws.
       ctx.getDBContext().cleanUp();
       ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
       ctx.getDBContext().useTransaction();
       ctx.getPerfLog().dump();
       ctx.getDBContext().commit();
    }
    catch (Throwable p) {
      ctx.getDBContext().rollback();
      p.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", p);
    }
    finally {
           // Runs a second cleanup so that the database context is released after a rollback too.
           ctx.getDBContext().cleanUp();
    }

    FuzaoThread.unregisterThread();
  }
  



// A forward target left on the GUI context is followed only after the cleanup above has finished.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    // rebuild the query string for the pending forward
    java.lang.StringBuffer paramBuf = new java.lang.StringBuffer("");

    HashMap parameters = ctx.getGUIContext().getJSPForwardParams();
    if(null != parameters)
    {
        if(parameters.size() > 0)
       {
         int index= 0;

         for(Iterator it = parameters.entrySet().iterator(); it.hasNext();)
         {
                Map.Entry paramMap = (Map.Entry) it.next();

                String key = (String) paramMap.getKey();

                String value = (String) paramMap.getValue();

                // The first pair is prefixed with "?" and later pairs with "&", so {a=1, b=2}
                // gives "?a=1&b=2", in HashMap iteration order.
                if(index == 0)
                {
                    paramBuf.append("?"+ key + "=" + value + "");
                }
                else
                {
                    paramBuf.append("&"+ key + "=" + value + "");
                }

                index = index + 1;
         }
       }
    }

      // The buffered page is discarded so that the forward can proceed.
      out.clear();

      pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+ paramBuf.toString());

}
else
{
      out.write("\n");
      out.write("\n");
      out.write("\n");
}
} catch (Exception ex) {
    // Buffered output is dropped before handlePageException so the partial page is not sent along
    // with the error.
    if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
    }
    if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error err) {
    // Errors are rethrown unchanged, and any other non-Exception throwable is wrapped in a
    // ServletException.
    throw err;
  } catch (Throwable t) {
    throw new ServletException(t);
  } 
finally {
    // The writer is flushed, then the page context is released back to the factory.
    if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
