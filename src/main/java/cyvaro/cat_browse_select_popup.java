/*
 * Renders a popup page that lets an authenticated user browse or search one catalog's items and
 * pick one. The picked item is returned to the opening window. Each request first finds or creates
 * the session context and checks sign-in and page access, then loads the catalog named by
 * catalog_id and its primary category tree. It then writes the HTML and JavaScript: an optional
 * search-result list, the drill-down hierarchy, the picked-items table and two hidden forms that
 * post state back to this same page. Afterwards it commits the performance log and either closes
 * the HTML or forwards to a URL the context asks for.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.String1DProcessor;
import austin.error.AustinException;
import austin.gendb.GenCtgSelSelectionTable;
import austin.jspTools.CategoryTreeView;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.Debug;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.Selection;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

/**
 * JSP page servlet; each request is served by _jspService, and the only per-instance state is the
 * init flag.
 */
public class cat_browse_select_popup extends HttpJspBase
{
    // page identifier of this popup
    static int subMenu = ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP;

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    static String sSEARCH               = "search_ctg";
    /**
     * Value of doit posted by refocus_form; only sSEARCH opens the search-results section, so a
     * refocus post just redraws the tree.
     */
    static String sREFOCUS = "refocus";

    /**
     * Escapes the five HTML-special characters so a value can sit inside a quoted attribute or in
     * text; for example a<b" becomes a&lt;b&quot;.
     */
    private static String htmlAttribute(String value)
    {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String jsString(String value)
    {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
            {
                sb.append(c);
            }
            else
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // A char is 16 bits, so toHexString yields at most four digits; the loop left-pads
                // shorter values to exactly four.
                for (int j = hex.length(); j < 4; j++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Set once by the synchronized _jspx_init, so concurrent first requests run the init body only
     * once.
     */
    private boolean _jspx_inited = false;
    public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
        _jspx_inited = true;
      }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext _jspx_page_context = null;
        JspWriter out = null;
        try {
          _jspx_init();
          _jspxFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          _jspx_page_context = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
          _jspx_page_context.getServletContext();
          _jspx_page_context.getServletConfig();
          HttpSession session = _jspx_page_context.getSession();
          out = _jspx_page_context.getOut();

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
      out.write("\n\n");
      out.write("\n\n");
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
 // Forces the popup to be refetched on every open or post, so the tree and selection state are
 // never taken from a browser cache.
 response.setHeader("Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
 // The session lock makes concurrent requests from one session share a single context bean instead
 // of each creating and storing its own.
 AustinContext ctx = null; synchronized(session) { ctx = (AustinContext)_jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE); if (ctx == null){ try { ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext"); } catch (Exception _jspx_exception) { throw new ServletException(" Cannot create bean of class austin.context.AustinContext", _jspx_exception); } _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);}}
      out.write('\n');
 // For an unauthenticated user, the requested URI is stored as the forward target, the buffered
 // output is discarded and the request goes to the login page; the return skips all cleanup below.
 if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ){  HttpServletRequest loginRequest = new FuzaoRequest(request); String gotoURL = ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());ctx.getGUIContext().setJSPForwardURL(gotoURL);
      out.write('\n');
      out.clear();
      _jspx_page_context.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "");
      return;
    }

    // Starts the performance timer that the cleanup finally ends. The page is marked invalid when
    // the user lacks the view action and the page is not one of the excluded ids, or when it is
    // restricted to Austin users and this user is not one. Ids starting with HELP_ are never
    // invalidated.
    try { FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); ServletRequest wrappedRequest = new FuzaoRequest(request);  ctx.getPerfLog().reset();  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));  boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")  ) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;   boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();  if( (noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) { ctx.setValid(false);}  ctx.getGUIContext().setCurrentSubMenu(subMenu); ctx.getCompanyId(); 
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n<script src=\"/js/tree.js\"></script>\n\n");

  // obtain the parameters from form
    String doit = StringUtils.checkString(wrappedRequest.getParameter("doit"), "-1");
    String dstIds = StringUtils.checkString(wrappedRequest.getParameter("dst_ids"), "");
    String search_name     = StringUtils.checkString(wrappedRequest.getParameter("search_name"), "-1");
    // The catalog is loaded only when the raw parameter passes isCatalogIdValid. On an
    // AustinException, catalog and tree stay null and the ERROR paragraph is shown instead of the
    // browser.
    int catalog_id = Checks.checkCatalogId(wrappedRequest.getParameter("catalog_id"));

    // obtain the catalog information
    ICatalog catalog = null;
    ICategoryTree tree = null;
    try {
        if (Checks.isCatalogIdValid(wrappedRequest.getParameter("catalog_id"))) {
            catalog = ctx.getCatalogMgr().getCatalogByIdVersion(catalog_id, trigo_content.common.Catalog.CURRENT);
            tree = catalog.getPrimaryCategoryTree();
        }
    }
    catch (AustinException exc) {
        Debug.print("Unable to view item", exc);
    }

    // obtain the category information
    int cid = Checks.CATEGORY_ID_DEFAULT_VALUE;
    if ((null != catalog) && (null != tree)) {
        // With no refocus or recenter request, both default to the root category id, so a first
        // open shows the tree expanded at its root.
        String refocus_ids = StringUtils.checkString(wrappedRequest.getParameter("refocus_ids"), ((IUnique)(tree.getRootCategory())).getId() + "");
        String recenter_on = StringUtils.checkString(wrappedRequest.getParameter("recenter_on"), ((IUnique)(tree.getRootCategory())).getId() + "");

        // Pipe-delimited list of expanded category ids; StringTokenizer skips empty tokens, so
        // 12||34 yields two ids.
        StringTokenizer st = new StringTokenizer(refocus_ids, "|");

        // One slot more than the token count, reserved for the unassigned-items pseudo-category
        // appended after the loop; 12|34 gives {"12","34","-3"}.
        String[] selectedItems = new String[st.countTokens() + 1];

        out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Search", -1));
        // This visible form never submits itself; the button calls searchCategoryName, which
        // copies the text into the hidden search_category form and posts that with doit set to
        // search_ctg.
        out.write("\n\n<table cellspacing=0 cellpadding=0 border=0>\n       <tr>\n           <td>Search for</td>\n           <form name=get_search_name onsubmit='return false'>\n           <td><input type=text name=search_name></td>\n           </form>\n           <td>");
        out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onclick='searchCategoryName(); return false;'", true));
        out.write("</td>\n       </tr>\n</table>\n\n");
        out.print(ctx.getGUIContext().getLook().endParagraph());
        out.write("\n\n");

        int index = 0;
        while (st.hasMoreTokens())
        {
            selectedItems[index] = st.nextToken();
            index++;
        }

        // pseudo-category holding the unassigned items
        selectedItems[index] = "-3";

        if (sSEARCH.equals(doit))
        {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Search Results", -1));
            String[] searchResults = null;

            // A blank name skips the query, leaving searchResults null, so the "No Search Results
            // found" message is shown.
            if (!"".equals(search_name))
            {
                // Escaping runs before '*' is turned into '%', so the wildcards inserted here stay
                // active. The term is then wrapped for a contains-match: ab*c becomes %ab%c%.
                String internal_search_name = StringUtils.replaceString(StringUtils.escapeSqlLike(search_name), "*", "%");
                internal_search_name = "%" + internal_search_name + "%";

                // The version bounds keep only item rows valid at the catalog's current version,
                // and rows are ordered by primary key.
                searchResults = (String[])ctx.getDBContext().newQuery(
                    " SELECT itm_id,         itm_primary_key"
                    + "    FROM tctg_itm_item"
                    + "   WHERE itm_container_id = " + ((IUnique)catalog).getId()
                    + "    AND itm_primary_key like '" + internal_search_name + "'"
                    + "    AND itm_version_id <= " + ((IVersioned)catalog).getVersionId()
                    + "    AND itm_next_version_id >= " + ((IVersioned)catalog).getVersionId()
                    + "  ORDER BY itm_primary_key ",

                    0, 103).execute(String1DProcessor.inst());
            }

            if ((null != searchResults) && (0 < searchResults.length))
            {
                for (int i = 0; i < searchResults.length; i++)
                {
                    String itmIdString = searchResults[i];
                    // Each returned value is validated as an item id before loading, and items
                    // that load as null are not listed.
                    if (Checks.isItemIdValid(itmIdString))
                    {
                        int itmId = Checks.checkItemId(itmIdString);
                        IItem item = catalog.getItemById(itmId);
                        if (null != item)
                        {
                            // The primary key is HTML-escaped for display and JavaScript-escaped
                            // as a call argument. The id carries an _itm suffix that addToDstList
                            // strips before returning it to the opener.
                            out.println(htmlAttribute(((IEntry)item).getPrimaryKey()) + "&nbsp;"
                            + "<a href=''"
                            + " onClick='addToDstList(" + "\"" + ((IUnique)item).getId() + "_itm" + "\"" + ", " + "\"" + jsString(((IEntry)item).getPrimaryKey()) + "\"" + "); return false'>"
                            + "[select]</a>" + "<br>");
                        }
                    }
                }
            }
            else
            {
                out.println("No Search Results found");
            }
            out.println(ctx.getGUIContext().getLook().endParagraph());
        }

        // Client script for this page. It reads the two target fields passed in dialogArguments
        // and defines CatNode, which registers each tree node in cnList by id. submit_refocus_form
        // collapses an expanded node with loaded children, removing it and all its descendants
        // from refocus_ids; otherwise it toggles the node in that list, then posts. addToDstList
        // writes the id into the value field and the primary key into the name field, fires the
        // name field's onchange and closes the popup.
        out.write("\n\n<script language='JavaScript'>\n\nvar form_name_handle = window.dialogArguments['form_name_handle'];\nvar form_value_handle = window.dialogArguments['form_value_handle'];\n\n//================================================================================\n//\n// CatNode\n//\n//================================================================================\n\nvar cnList = new Array();\n\nfunction CatNode_toString()\n{\n    var s = \"\";\n\n    s = \"\"\n        + \"&nbsp;\"\n        + ( this.type == \"item\" ? \"<font color=red>\" + this.name + \"</font>\" : this.name ) + \" \";\n    if ( this.type == \"item\" )\n    {\n        s += \"\"\n        + \"&nbsp;<a href='' onClick='addToDstList(\\\"\" + this.id + \"\\\", \\\"\" + this.pk + \"\\\"); return false'>\"\n        + \"[select]</a>\";\n    }\n\n    return s;\n}\n\nfunction CatNode(flattened_attribs, isSelectable)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.pk               = attribs_array[\"pk\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n\n    // alert(\"flattened_attribs is [\" + flattened_attribs + \"]\\n\"\n    //     + \"name is [\" + this.name + \"]\\n\"\n    //     + \"id is [\" + this.id + \"]\\n\"\n    //     + \"hasChildren is [\" + this.hasChildren + \"]\\n\"\n    //     + \"isLatest is [\" + this.isLatest + \"]\");\n\n    cnList[this.id] = this;\n\n    if (this.id == ");
      // The node whose id matches recenter_on gets the selected_category anchor, which the
      // #selected_category suffix added to the refocus form action scrolls back to.
      out.print("\"" + jsString(recenter_on) + "\"");
      out.write(")\n        this.name = \"<a name=selected_category></a>\" + this.name;\n\n    this.type = attribs_array[\"type\"];\n    this.parents = new Array();\n    this.children = new Array();\n    this.addChild = Node_addChild;\n    this.toString = CatNode_toString;\n    this.isSelectable = (\"true\" == this.isSelectable);\n    this.hasChildren = (\"true\" == this.hasChildren);\n    this.isLatest = (\"true\" == this.isLatest);\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.refocus_form;\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n    {\n        var refocus_ids = f.refocus_ids.value;\n        if (existsInDelimited(refocus_ids, cnId))\n            deleteFromList(cnId);\n        else\n            addToList(cnId);\n    }\n    f.submit();\n}\n\n\nfunction addToList(cnId)\n{\n    var f = document.refocus_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n    f.action = f.action + \"#selected_category\";\n}\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.refocus_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n    f.action = f.action + \"#selected_category\";\n}\n\n\n\nfunction submit_refocus_form_blindly(cnId)\n{\n    var f = document.refocus_form;\n    f.refocus_ids.value = cnId;\n    f.recenter_on.value = cnId;\n    f.action = f.action + \"#selected_category\";\n    f.submit();\n}\n\nfunction addToDstList(cnId, cnPk)\n{\n    cnId = cnId.substring(0, cnId.indexOf(\"_itm\"));\n\n    if ( null != form_value_handle )\n        form_value_handle.value = cnId;\n\n    if ( null != form_name_handle )\n    {\n        form_name_handle.value = cnPk;\n        if (form_name_handle.onchange)\n            form_name_handle.onchange();\n    }\n\n    window.close();\n}\n\n// function addToDstList(cnId)\n// {\n//     var f = document.refocus_form;\n//     var dst_ids = f.dst_ids.value;\n//     f.dst_ids.value = addToDelimited(dst_ids, cnId);\n//     f.action = f.action + \"#category_list_section\";\n//     f.submit();\n// }\n\nfunction deleteFromDstList(cnId)\n{\n    var f = document.refocus_form;\n    var dst_ids = f.dst_ids.value;\n    f.dst_ids.value = deleteFromDelimited(dst_ids, cnId);\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n\n    try\n    {\n        opener.closeWin();\n    }\n    catch (error)\n    {\n        // XXX\n    }\n}\n\nfunction searchCategoryName()\n{\n    var g = document.search_category;\n    var f = document.get_search_name;\n    if (!isBlank(f.search_name))\n    {\n        g.search_name.value = f.search_name.value;\n        g.submit();\n        return true;\n    }\n    else\n    {\n        alert(\"Must enter a search name\");\n        return false;\n    }\n}\n\n</script>\n\n");

        boolean bViewPrimary = true;
        // Selection built with the default selection id, passed to the drill-down renderer
        // together with the expanded ids.
        Selection selectionObj = new Selection(ctx, catalog, GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE);

        out.write("\n");
        out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "Select an item", -1));
        out.write("\n<script language=\"JavaScript\">\n");
        // The emitted script must define cnroot and a tree lookup whose keys take the form
        // cn_<id>_cat. The script below reads both to draw the hierarchy and then the
        // unassigned-items node with id -3.
        out.print(CategoryTreeView.displayDrillDown(ctx, selectionObj, tree, selectedItems, cid, true, null, null, bViewPrimary));
        out.write("\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(\"<tr><td bgcolor='#d4d4d4'><b>Hierarchy:</b></td></tr>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true, null, true));\n\nvar unAssedCat =  tree['cn_");
      out.print(-3);
      out.write("_cat'];\n\nvar t = \"\"\n+ \"<tr><td bgcolor='#d4d4d4'><b>Unassigned Items:</b></td></tr>\";\ndocument.write(\"<tr><td>&nbsp;</td></tr>\");\ndocument.write(t);\ndocument.write(displayDrillDownNode(unAssedCat, \"\", true, true, null, true));\ndocument.write(\"<tr><td>&nbsp;</td></tr>\");\ndocument.write(\"</table>\");\n</script>\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n<p>\n\n");

        // Show selected items

        String dst_names = "";

        // Pipe-delimited picked ids; the table and its anchor are written only when at least one
        // token exists.
        StringTokenizer dstTokenizer = new StringTokenizer(dstIds, "|");
        if (dstTokenizer.hasMoreTokens())
        {
            String[] widths = {"75%", "5%"};

            TableBean dstObj = new TableBean(null, ctx, subMenu,
                "The selected items", 0, null, widths, "width=80%");

            StringBuffer sb = new StringBuffer();

            // place a target in the page to return to the form on submission
            sb.append("<a name=category_list_section></a>");

            while (dstTokenizer.hasMoreTokens())
            {
                try
                {
                    String dstIdString = dstTokenizer.nextToken();
                    int dstId = Checks.ITEM_ID_DEFAULT_VALUE;
                    if (null != dstIdString)
                    {
                        // Only tokens ending in _itm are parsed as item ids; any other token keeps
                        // ITEM_ID_DEFAULT_VALUE, so 57_itm loads item 57.
                        if (dstIdString.endsWith("_itm"))
                        {
                            dstId = Checks.checkItemId(dstIdString.substring(0, dstIdString.indexOf("_itm")));
                        }
                    }

                    IEntry entry = catalog.getItemById(dstId);
                    if (null != entry)
                    {
                        // Each row shows the primary key and a delete button that passes the
                        // original token, suffix included, to deleteFromDstList.
                        dstObj.addRow(new String[]
                        {
                            entry.getPrimaryKey(),

                            UtilBean.getSubmitButtonJS(
                                ctx,
                                ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                "onClick='deleteFromDstList(" + '"' + jsString(dstIdString) + '"' + "); return false;'",
                                true)
                        });
                    }
                }
                catch (AustinException exc)
                {
                    // entries that cannot be loaded are skipped
                }
            }

            sb.append(dstObj.displayTable());
            out.println(sb.toString());
        }

        // Both hidden forms repost refocus_ids, dst_ids and catalog_id, so each round trip
        // rebuilds the same tree and picked list. They differ only in doit, refocus versus
        // search_ctg, and in the search form's search_name field.
        out.write("\n\n<form method=post name=refocus_form action='");
        out.print(Tools.getURL(ctx, subMenu));
        out.write("' onsubmit='return true'>\n<input type=hidden name=refocus_ids value=\"");
        out.print(htmlAttribute(refocus_ids));
        out.write("\">\n<input type=hidden name=recenter_on>\n<input type=hidden name=doit value='");
        out.print(sREFOCUS);
        out.write("'>\n<input type=hidden name=dst_ids value=\"");
        out.print(htmlAttribute(dstIds));
        out.write("\">\n<input type=hidden name=catalog_id value=\"");
        out.print(catalog_id);
        out.write("\">\n<input type=hidden name=dst_names value=\"");
        out.print(dst_names);
        out.write("\">\n</form>\n\n<form method=post name=search_category action='");
        out.print(Tools.getURL(ctx, subMenu));
        out.write("' onsubmit='return true'>\n<input type=hidden name=doit value='");
        out.print(sSEARCH);
        out.write("'>\n<input type=hidden name=search_name>\n<input type=hidden name=refocus_ids value=\"");
        out.print(htmlAttribute(refocus_ids));
        out.write("\">\n<input type=hidden name=recenter_on>\n<input type=hidden name=dst_ids value=\"");
        out.print(htmlAttribute(dstIds));
        out.write("\">\n<input type=hidden name=catalog_id value=\"");
        out.print(catalog_id);
        out.write("\">\n<input type=hidden name=dst_names value=\"");
        out.print(dst_names);
        out.write("\">\n</form>\n\n<table cellspacing=0 cellpadding=0 border=0>\n       <tr valign='top'>\n           <td>");
        // Abort closes the popup without writing anything back to the opener.
        out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='window.close(); return false;'", true));
        out.write("</td>\n       </tr>\n</table>\n\n");

    }
    else
    {
    out.write("\n        ");
    // Reached when the catalog id was invalid or the catalog or its tree could not be loaded.
    out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, "ERROR", -1));
    out.write("\n        <b>Not enough information available to display catalog browser.</b>\n        ");
    out.print(ctx.getGUIContext().getLook().endParagraph());
    out.write("\n    ");

    }

    out.write("\n\n</body>\n");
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
    catch (Throwable t)
    {
        // The default error output is a script that sends the top-level window to the static error
        // page.
        String sError = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
        +  "</script>\n";
        try
        {
            // AustinExceptions are not logged here; any other throwable is logged before the error
            // output is chosen.
            if (!(t instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            String asp_exception_visible = Configuration.getValue("exception_visible", "");

            // The stack trace replaces the redirect only when the exception_visible setting is
            // true and the user is an Austin user.
            if ("true".equals(asp_exception_visible) && ctx.isAustin())
            {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace(pw);

                sError = UtilBean.showError(ctx, cw.toString());

                pw.close();
            }
        }
        catch (Throwable error)
        {
        }
        finally
        {
            // Printed from finally, so the redirect or trace is still written when the error
            // handling itself throws, since that second throwable is swallowed.
            out.println(sError);
        }
    }
    finally  // this part of the try is responsible for page cleanup
    {
        try {
            ctx.getDBContext().cleanUp();
            // Ends the timer begun at the top of the page, then writes the performance log inside
            // a transaction and commits it. Any failure rolls back, and cleanUp runs again in
            // every case.
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));  ctx.getDBContext().useTransaction(); ctx.getPerfLog().dump(); ctx.getDBContext().commit();
        }
        catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally {
            ctx.getDBContext().cleanUp();
        }
        // Unregisters the thread registered with registerJSP before the page output.
        FuzaoThread.unregisterThread();
    } 
 
    // Without a pending JSP forward, the page closes its HTML; otherwise the buffered output is
    // discarded and control moves to the forward URL.
    if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
 
      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n");
    } else {
          StringBuffer forwardParams = new StringBuffer(""); 
          HashMap m = ctx.getGUIContext().getJSPForwardParams();
          // Parameters are appended as key=value in HashMap iteration order, with ? before the
          // first and & before the rest; for example {a=1, b=2} may give ?a=1&b=2.
          if( null != m && m.size() > 0 ) {
            Set s = m.entrySet();
            java.util.Iterator i = s.iterator();
            int index = 0;
            while(i.hasNext()) {
              Map.Entry e = (Map.Entry)i.next();
              String key = (String)e.getKey();
              String value = (String)e.getValue();  
              if( index == 0 ) {
                forwardParams.append("?" + key + "=" + value + "");
              } else {
                forwardParams.append("&" + key + "=" + value + "");
              }
              index++;
            }
          }
          out.clear();
          _jspx_page_context.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParams.toString());
    }
        } catch (Exception ex) {
            // Partial output is discarded before the page context handles the exception; Errors
            // are rethrown as is and other throwables are wrapped in ServletException.
            if (out != null && out.getBufferSize() != 0)
              out.clearBuffer();
            if (_jspx_page_context != null) _jspx_page_context.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable th) {
            throw new ServletException(th);
        } finally {
          // Always flushes the writer and returns the page context to the factory, including after
          // a forward or an exception.
          if( out instanceof JspWriterImpl ) ((JspWriterImpl) out).flush();
          if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
