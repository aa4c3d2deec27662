/*
 * Serves a page, opened from another window, where a user picks categories from a category tree
 * and sends the picked ids back to that window. Each request rebuilds its state from request
 * parameters: the tree id, the pipe-delimited picked ids (dst_ids), the expanded node ids
 * (refocus_ids), and a doit action that is "init", "search_ctg" or anything else. The page checks
 * login and page privileges, optionally runs a name search over the tree, and draws the drill-down
 * tree and a table of the picked categories. It then writes two hidden forms that carry all of
 * this state into the next round trip, and browser script edits their fields and resubmits.
 * Database and performance-log work is closed in a finally block, after which the page either ends
 * its HTML or forwards to a URL stored on the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.QueryExec;
import austin.db.String1DProcessor;
import austin.error.AustinException;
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
import austin.util.DelimitedStringTools;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

public class select_mkt_category
  extends HttpJspBase
{
  /**
   * Page key for this screen, used for the privilege check, the performance-log label, the current
   * submenu and every form action URL, so all submits come back to this same page.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY;
  /**
   * Values of the hidden doit field: the search form posts sSEARCH to trigger the category search,
   * while the tree form posts sREFOCUS, which only redraws the tree.
   */
  static String sSEARCH = "search_ctg";
  static String sREFOCUS = "refocus";

  private boolean _jspx_inited = false;

  /**
   * Sets the init flag once; it is synchronized because the servlet instance is shared by
   * concurrent requests.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!this._jspx_inited) {
      this._jspx_inited = true;
    }
  }

  /**
   * Escapes the five HTML-special characters so a request value can sit inside a double- or
   * single-quoted attribute; for example a<b"c becomes a&lt;b&quot;c. s must be non-null, because
   * s.length() is called first.
   */
  private static String htmlAttr(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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

  private static String jsLiteral(String s) {
    StringBuffer sb = new StringBuffer(s.length() + 2);
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '-') {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int k = hex.length(); k < 4; k++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    sb.append('"');
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try
    {
      _jspx_init();

      _jspxFactory = JspFactory.getDefaultFactory();
      // The later setContentType call overrides this charset with Const.CHARSET_VALUE before the
      // page body is written.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);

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
      out.write(10);
      // No-cache headers make each refocus or search submit fetch a fresh page, because the whole
      // state lives in the posted form fields.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

      AustinContext austin = null;
      // Scope 3 is session scope. Locking on the session makes two concurrent requests from one
      // session share a single AustinContext instead of each creating and storing its own.
      synchronized (session) {
        austin = (AustinContext)pageContext.getAttribute("ctx", 3);
        if (austin == null) {
          try {
            austin = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", austin, 3);
        }
      }
      out.write(10);
      // When the session is not authenticated, the requested URI is validated and kept as the
      // forward target, so the login page can return here after sign-in. The buffered output is
      // discarded, control forwards to the login page, and the method returns without running the
      // page body or the cleanup blocks.
      if (!((ISecurityAuthenticationHandler)austin.getSecurityContext()).isValid()) {
        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
        String url = fuzaoRequest.getRequestURI();
        url = austin.getGUIContext().validateGotoURL(url);
        austin.getGUIContext().setJSPForwardURL(url);

        out.write(10);

        out.clear();
        pageContext.forward(Tools.getURL(austin, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
      }

      try
      {
        // Binds this JSP to the current thread; the finally block further down unregisters it on
        // every path that gets past this point.
        FuzaoThread.registerJSP(austin.getPageURL( subMenu ));

        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);

        // Resets and starts the per-page performance timer; the matching end and dump run in the
        // finally block.
        austin.getPerfLog().reset();
        austin.getPerfLog().begin("Page::" + austin.getPageURL(subMenu));

        // True when the user lacks the page's "__view" privilege and subMenu is none of the listed
        // exempt pages. Together with austinOnlyPage, it marks the context invalid below unless
        // the page id starts with "HELP_".
        boolean noAccessSubmenu = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!((ISecurityAccessHandler)austin.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austin.getPageId(subMenu) + "__view"))) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

        boolean austinOnlyPage = (austin.getPageAustinOnlyFlag(subMenu)) && (!austin
          .isAustin());

        if (((noAccessSubmenu) || (austinOnlyPage)) && (austin.getPageId(subMenu).indexOf("HELP_") != 0))
        {
          austin.setValid(false);
        }

        austin.getGUIContext().setCurrentSubMenu(subMenu);

        austin.getCompanyId();

        out.write("\n\n");
        out.write(10);
        out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
        out.print(UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n");
        out.print(austin.getGUIContext().getLook().getStyleSheet());
        out.write(10);
        out.print(UtilBean.getAppFont(austin));
        out.write("\n</head>\n<body bgcolor=\"");
        out.print(austin.getGUIContext().getLook().getMainCellBackGround());
        out.write("\">\n<script src=\"/js/tree.js\"></script>\n\n");

        // The category tree is cached in the session under "To", so a later request without a
        // valid dst_ctr_id reuses whatever tree an earlier request put there.
        CategoryTreeBean categoryTreeBean = SessionBeanBasket.getCatTree(austin, "To");
        ICategoryTree categoryTree = categoryTreeBean.getBean();

        // doit defaults to "-1" when absent, which matches neither "init" nor sSEARCH, so a bare
        // request just draws the tree.
        String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
        boolean isSearch = sSEARCH.equals(doit);

        String search_name = StringUtils.checkString(fuzaoRequest.getParameter("search_name"), "-1");

        int categoryTreeId = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("dst_ctr_id"));
        // src_id is never interpreted here; it is echoed through the hidden forms and handed back
        // to the opener unchanged so the caller can tell which field the picked ids belong to.
        String src_id = StringUtils.checkString(fuzaoRequest.getParameter("src_id"), "-1");
        String dst_ids = StringUtils.checkString(fuzaoRequest.getParameter("dst_ids"), "");
        boolean ignoreItemsOnlyOnLeaf = StringUtils.checkBoolean(fuzaoRequest.getParameter("ignoreItemsOnlyOnLeaf"), false);

        // on first display, preselect the categories the item already belongs to
        if ("init".equals(doit)) {
          // With doit=init, the item's current category ids in this tree, joined with "|", replace
          // any dst_ids parameter. An item in categories 12 and 40 gives dst_ids "12|40".
          int ctgId = Checks.checkCatalogId(fuzaoRequest.getParameter("ctgId"));
          dst_ids = DelimitedStringTools.arrayListToDelim(austin.getCatalogMgr().getCatalogById(ctgId).getItemById(Checks.checkItemId(fuzaoRequest.getParameter("itemId"))).getCategoryIdsForCategoryTreeId(categoryTreeId), "|");
        }

        // A valid dst_ctr_id switches to that tree and stores it in the session bean, so later
        // submits without the parameter keep showing the same tree.
        if (Checks.isCategoryTreeIdValid(categoryTreeId)) {
          categoryTree = austin.getCatalogMgr().getCategoryTreeById(categoryTreeId);
          categoryTreeBean.setBean(categoryTree);
        }

        // In a tree that allows items only on leaves, the search uses the leaf-only queries, the
        // search label says "leaf", and the tree script offers [select] only on nodes without
        // children.
        boolean itemsOnlyOnLeaves = (null != categoryTree) && categoryTree.itemsOnlyOnLeaves();

        if ((null == categoryTree) ||
          (!Checks.isCategoryTreeIdValid(((IUnique)categoryTree).getId()))) {
          out.println("No categories available or your session timed out");
        }
        else
        {
          // With no refocus_ids or recenter_on parameter, both default to the root category's id,
          // so on first display the root is expanded and is the scroll target.
          String refocus_ids = StringUtils.checkString(fuzaoRequest.getParameter("refocus_ids"), ((IUnique)categoryTree.getRootCategory()).getId() + "");
          String recenter_on = StringUtils.checkString(fuzaoRequest.getParameter("recenter_on"), ((IUnique)categoryTree.getRootCategory()).getId() + "");
          StringTokenizer st = new StringTokenizer(refocus_ids, "|");
          int idx = 0;
          // The array is sized from countTokens before any token is consumed. It is filled after
          // the search box is written and must be complete before the drill-down call that takes
          // it.
          String[] refocusIds = new String[st.countTokens()];

          out.write(10);
          out.print(austin.getGUIContext().getLook().startParagraph(subMenu, "Search", -1));
          out.write("\n<form name=get_search_name onsubmit='return false'>\n<table cellspacing=0 cellpadding=0 border=0>\n<tr>\n<td>\n    Search for ");
          out.print((itemsOnlyOnLeaves) ? " leaf " : "");
          out.write(" categories\n</td>\n<td>\n<input type=text name=search_name>\n</td>\n</form>\n<td>\n");
          out.print(UtilBean.getSubmitButtonJS(austin, austin.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onclick='searchCategoryName(); return false;'", true));
          out.write("\n</td>\n</tr>\n</table>\n");
          out.print(austin.getGUIContext().getLook().endParagraph());
          out.write(10);

          if (st.hasMoreTokens()) { do {
              refocusIds[(idx++)] = st.nextToken();
            } while (st.hasMoreTokens());
          }

          if (isSearch) {
            out.println(austin.getGUIContext().getLook().startParagraph(subMenu, "Search Results", -1));
            out.println("<form name=search_results>");

            String[] search_results = null;
            if (!"".equals(search_name))
            {
              // LIKE wildcards already in the input are escaped first, then '*' becomes '%' and
              // the term is wrapped in '%'. For example, red*box becomes %red%box% and matches any
              // name containing red followed later by box. The term is upper-cased when passed to
              // the query.
              search_name = StringUtils.escapeSqlLike(search_name);
              search_name = StringUtils.replaceString(search_name, "*", "%");
              search_name = "%" + search_name + "%";

              IQuery q = null;
              // The leaf-only query takes the tree id and version id more times because it has to
              // check the category's position in the tree as well as its name.
              if (itemsOnlyOnLeaves) {
                q = QueryExec.getLeafCategoryIdsByDisplayNameQ(austin, ((IUnique)categoryTree).getId(), StringUtils.toSqlUpperCase(search_name), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId(), ((IUnique)categoryTree).getId(), austin.getCompanyId());
              } else {
                q = QueryExec.getCategoryIdByDisplayNameQ(austin, ((IUnique)categoryTree).getId(), StringUtils.toSqlUpperCase(search_name), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId());
              }

              search_results = (String[])q.execute(String1DProcessor.inst());

              // also search the localized display names, skipping ids already found
              Locale loc = UtilBean.getEntryDisplayLocale(austin);
              // A second search runs against the locale-specific display-name attribute, for
              // example "locale_display_name_fr_FR" when the entry display locale is
              // Locale.FRANCE. Its ids are appended after the display-name results.
              if (null != loc) {
                String attribName = "locale_display_name_" + loc.toString();

                IQuery qMore = null;
                if (itemsOnlyOnLeaves) {
                  qMore = QueryExec.getLeafCategoriesBySysAttribIgnoreCaseQ(austin, austin.getCompanyId(), ((IUnique)categoryTree).getId(), attribName, StringUtils.toSqlUpperCase(search_name), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId(), ((IUnique)categoryTree).getId(), austin.getCompanyId());
                } else {
                  qMore = QueryExec.getCategoriesBySysAttribIgnoreCaseQ(austin, austin.getCompanyId(), ((IUnique)categoryTree).getId(), attribName, StringUtils.toSqlUpperCase(search_name), ((IVersioned)categoryTree).getVersionId(), ((IVersioned)categoryTree).getVersionId());
                }

                String[] search_resultsMore = (String[])qMore.execute(String1DProcessor.inst());

                // Merges the two result arrays into one whose length is their sum. An id from the
                // localized query that the first query already found becomes "-1" rather than
                // being dropped. For example, ["5","7"] plus ["7","9"] gives ["5","7","-1","9"].
                // Only ids from the first query go into the set.
                if (null != search_resultsMore) { int search_resultsLen = search_results.length + search_resultsMore.length;
                  int search_resultsOriginalStart = search_results.length;
                  int search_resultsMoreLen = search_resultsMore.length;
                  String[] newSearchResults = new String[search_resultsLen];

                  HashSet set = new HashSet(search_resultsOriginalStart);
                  for (int i = 0; i < search_resultsOriginalStart; i++) {
                    newSearchResults[i] = search_results[i];

                    set.add(newSearchResults[i]);
                  }
                  for (int i = search_resultsOriginalStart; i < search_resultsLen; i++) {
                    String addThisId = search_resultsMore[(i - search_resultsOriginalStart)];
                    if (!set.contains(addThisId)) {
                      newSearchResults[i] = addThisId;
                    }
                    else {
                      newSearchResults[i] = "-1";
                    }
                  }
                  search_results = newSearchResults;
                }
              } }

            UtilBean.getEntryDisplayLocale(categoryTree.getContext());

            // Each id that passes the validity check gets one checkbox labelled with all of its
            // sorted display paths joined by <br>. A category that yields no paths gets no
            // checkbox.
            for (int t_i = 0; t_i < search_results.length; t_i++) {
              String cId = search_results[t_i];
              if (Checks.isCategoryIdValid(cId)) {
                List pairs = categoryTree.getCategory(Checks.checkCategoryId(cId)).getFullDisplayPathsAndRawPathsSorted(austin.getCategoryDisplayPathDelimiter(), "/");

                String allLocalizedPaths = "";
                for (int j = 0; j < pairs.size(); j++) {
                  String[] pair = (String[])pairs.get(j);

                  String localizedPath = pair[0];
                  allLocalizedPaths = allLocalizedPaths + localizedPath + "<br>";
                }

                if (!allLocalizedPaths.equals("")) {
                  out.println("<input name=select_search_result type=checkbox value=\"" + cId + "\">" + allLocalizedPaths);
                }
              }
            }
            out.println("</form>");
            // The select button is chosen by array length, not by how many checkboxes were
            // printed; it calls addSelectedToDst, which appends every ticked id to dst_ids and
            // resubmits.
            if (search_results.length > 0) {
              out.println(UtilBean.getSubmitButtonJS(austin, austin.getImage(ResourceList.COMMON_IMAGE_SELECT_BUTTON), "onclick='addSelectedToDst(); return false;'", true));
            } else {
              out.println("No Search Results found");
            }
            out.println(austin.getGUIContext().getLook().endParagraph());
          }

          out.write("\n<script language='JavaScript'>\n\n//================================================================================\n//\n// CatNode\n//\n//================================================================================\n\nvar cnList = new Array();\n\nfunction CatNode_toString() {\n    var s = \"\";\n\n    s = \"\"\n        + \"&nbsp;\"\n        + this.name + \" \";\n");
          // When the tree allows items only on leaves and ignoreItemsOnlyOnLeaf is false, this
          // emits a JavaScript if in front of the next statement. The [select] link then appears
          // only for nodes with no loaded children and no children flag. Otherwise nothing is
          // emitted, and any node with a parent gets the link.
          out.println(((ignoreItemsOnlyOnLeaf) || (!categoryTree.itemsOnlyOnLeaves())) ? "" : "if ((this.children.length == 0) && !this.hasChildren)");
          out.write("\n\n    if (this.parents.length != 0)\n    {\n        s += \"\"\n            + \"&nbsp;<a href='' onClick='addToDstList(\\\"\" + this.id + \"\\\"); return false'>\"\n            + \"[select]</a>\";\n    }\n\n    return s;\n}\n\nfunction CatNode(flattened_attribs, isSelectable)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n    this.isLocalized      = attribs_array[\"isLocalized\"];\n    this.hasLocalizedName = attribs_array[\"hasLocalizedName\"];\n    this.dst_ids          = attribs_array[\"dst_ids\"];\n\n    cnList[this.id] = this;\n\n    if (this.id == ");
          // recenter_on comes from the request, so it is written through jsLiteral. The matching
          // node gets the selected_category anchor, which the "#selected_category" suffix on the
          // form action scrolls to after a refocus.
          out.print(jsLiteral(recenter_on));
          out.write(")\n        this.name = \"<a name=selected_category></a>\" + this.name;\n\n    this.parents = new Array();\n    this.children = new Array();\n    this.addChild = Node_addChild;\n    this.toString = CatNode_toString;\n    this.isSelectable = (\"true\" == this.isSelectable);\n    this.hasChildren = (\"true\" == this.hasChildren);\n    this.isLatest = (\"true\" == this.isLatest);\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.refocus_form;\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n        addToList(cnId);\n    f.submit();\n }\n\n\nfunction addToList(cnId)\n{\n    var f = document.refocus_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n    f.action = f.action + \"#selected_category\";\n}\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.refocus_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n    f.action = f.action + \"#selected_category\";\n}\n\n\n\nfunction submit_refocus_form_blindly(cnId)\n{\n    var f = document.refocus_form;\n    f.refocus_ids.value = cnId;\n    f.recenter_on.value = cnId;\n    f.action = f.action + \"#selected_category\";\n    f.submit();\n}\n\nfunction addToDstList(cnId)\n{\n    var f = document.refocus_form;\n    var dst_ids = f.dst_ids.value;\n    f.dst_ids.value = addToDelimited(dst_ids, cnId);\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\nfunction addSelectedToDst() {\n    var g = document.search_results;\n    var f = document.refocus_form;\n    var s_lst = g.elements;\n    for (var i=0; i<s_lst.length; i++) {\n        if ((s_lst[i].name =='select_search_result') && (s_lst[i].checked)) {\n            var dst_ids = f.dst_ids.value;\n            f.dst_ids.value = addToDelimited(dst_ids, s_lst[i].value);\n        }\n    }\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\nfunction deleteFromDstList(cnId)\n{\n    var f = document.refocus_form;\n    var dst_ids = f.dst_ids.value;\n    f.dst_ids.value = deleteFromDelimited(dst_ids, cnId);\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        var f = document.refocus_form;\n        var dst_ids = f.dst_ids.value;\n        opener.postRes(f.src_id.value, f.dst_ids.value, f.dst_names.value);\n    }\n}\n\nfunction searchCategoryName() {\n    var g = document.search_category;\n    var f = document.get_search_name;\n    if (!isBlank(f.search_name))\n    {\n        g.search_name.value = f.search_name.value;\n        g.submit();\n        return true;\n    }\n    else\n    {\n        alert(\"Must enter a search name\");\n        return false;\n    }\n}\n\n</script>\n\n");
          out.write(10);
          // The script printed by displayDrillDown must define cnroot, because the document.write
          // that follows renders the tree starting from that variable, with refocusIds as the
          // expanded nodes.
          out.print(austin.getGUIContext().getLook().startParagraph(subMenu, "Select a category", -1));
          out.write("\n<script language=\"JavaScript\">\n");
          out.println(CategoryTreeView.displayDrillDown(austin, categoryTree, refocusIds));
          out.write("\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true));\ndocument.write(\"</table>\");\n</script>\n");
          out.print(austin.getGUIContext().getLook().endParagraph());
          out.write("\n<p>\n\n\n\n");
          out.write(10);

          String dst_names = "";

          // now show what is selected
          StringTokenizer dstTokenizer = new StringTokenizer(dst_ids, "|");
          if (dstTokenizer.hasMoreTokens())
          {
            String[] headers = { "75%", "5%" };

            TableBean selectedTable = new TableBean(null, austin, subMenu, "The selected categories", 0, null, headers, "width=80%");
            StringBuffer sb = new StringBuffer();
            sb.append("<a name=category_list_section></a>");

            while (dstTokenizer.hasMoreTokens()) {
              try {
                // An id that cannot be resolved in this tree raises AustinException; the empty
                // catch skips that row and the loop goes on with the next id.
                ICategory category = categoryTree.getCategory(Checks.checkCategoryId(dstTokenizer.nextToken()));
                List pairs = category.getFullDisplayPathsAndRawPathsSorted(austin.getCategoryDisplayPathDelimiter(), "/");
                StringBuffer path = new StringBuffer();

                for (int i = 0; i < pairs.size(); i++) {
                  String[] pair = (String[])pairs.get(i);

                  String localizedPath = pair[0];
                  String rawPath = pair[1];

                  // Each path is wrapped in a map element whose title is the raw path and whose
                  // text is the localized path, so hovering shows the unlocalized form.
                  path.append("<map title='").append(rawPath).append("'>").append(localizedPath).append("</map> </br>");
                }

                // The path link refocuses the tree on the category's first parent from
                // getParents(), or on the category itself when it is the root, which has no parent
                // to centre on. The delete button removes this id from dst_ids and resubmits.
                selectedTable.addRow(new String[] { "<a href='' onclick='submit_refocus_form_blindly(\"" + (
                  ((IUnique)category).getId() == ((IUnique)categoryTree.getRootCategory()).getId() ? ((IUnique)category).getId() + "" : (String)category.getParents().keySet().iterator().next()) + "\"); return false;'>" + path + "</a>", UtilBean.getSubmitButtonJS(austin, austin.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onClick='deleteFromDstList(\"" + ((IUnique)category).getId() + "\"); return false;'", true) });
              }
              catch (AustinException e)
              {
              }
            }

            sb.append(selectedTable.displayTable());

            out.println(sb.toString());
          }

          // refocus_form carries all page state on tree clicks, selections and deletions. The
          // browser functions rewrite its refocus_ids, recenter_on and dst_ids fields before
          // submitting. Values that came from the request are written through htmlAttr so they
          // stay inside their quoted attributes.
          out.write("\n\n<form method=post name=refocus_form action='");
          out.print(Tools.getURL(austin, subMenu));
          out.write("' onsubmit='return true'>\n<input type=hidden name=ignoreItemsOnlyOnLeaf value=");
          out.print(new Boolean(ignoreItemsOnlyOnLeaf).toString());
          out.write(">\n<input type=hidden name=refocus_ids value=\"");
          out.print(htmlAttr(refocus_ids));
          out.write("\">\n<input type=hidden name=recenter_on>\n<input type=hidden name=doit value='");
          out.print(sREFOCUS);
          out.write("'>\n<input type=hidden name=dst_ids value=\"");
          out.print(htmlAttr(dst_ids));
          out.write("\">\n<input type=hidden name=src_id value=\"");
          out.print(htmlAttr(src_id));
          out.write("\">\n<input type=hidden name=dst_names value=\"");
          out.print(dst_names);
          // search_category repeats the same state fields, so a search keeps the expanded nodes
          // and the picked ids. It adds search_name, which searchCategoryName copies from the
          // visible text box before submitting.
          out.write("\">\n</form>\n\n<form method=post name=search_category action='");
          out.print(Tools.getURL(austin, subMenu));
          out.write("' onsubmit='return true'>\n<input type=hidden name=ignoreItemsOnlyOnLeaf value=");
          out.print(new Boolean(ignoreItemsOnlyOnLeaf).toString());
          out.write(">\n<input type=hidden name=doit value='");
          out.print(sSEARCH);
          out.write("'>\n<input type=hidden name=search_name>\n<input type=hidden name=refocus_ids value=\"");
          out.print(htmlAttr(refocus_ids));
          out.write("\">\n<input type=hidden name=recenter_on>\n<input type=hidden name=dst_ids value=\"");
          out.print(htmlAttr(dst_ids));
          out.write("\">\n<input type=hidden name=src_id value=\"");
          out.print(htmlAttr(src_id));
          out.write("\">\n<input type=hidden name=dst_names value=\"");
          out.print(dst_names);
          out.write("\">\n</form>\n\n<table cellspacing=0 cellpadding=0 border=0>\n<tr valign='top'><td>\n");
          // Commit calls returnToParent, which passes src_id, dst_ids and dst_names to the
          // opener's postRes function, or shows an alert if the opener window is gone.
          out.print(
            UtilBean.getSubmitButtonJS(austin, austin
            .getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='returnToParent(); return false;'", true));
          out.write("\n</td><td>");
          out.print(UtilBean.getSubmitButtonJS(austin, austin.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='opener.closeWin(); return false;'", true));
          out.write("\n</td></tr>\n</table>\n\n");
        }

        // This script is emitted after the tree branch, so searchCategoryName is defined even when
        // the "no categories" message was shown instead of the tree.
        out.write("\n<script language='JavaScript'>\nfunction searchCategoryName() {\n    var g = document.search_category;\n    var f = document.get_search_name;\n    if (!isBlank(f.search_name))\n    {\n        g.search_name.value = f.search_name.value;\n        g.submit();\n        return true;\n    }\n    else\n    {\n        alert(\"Must enter a search name\");\n        return false;\n    }\n}\n\n</script>\n\n</body>\n");
        out.write(10);
        out.write(10);
        out.write(10);
        out.write(10);
        out.write(10);
        out.write(10);
        out.write(10);
        out.write("\n\n");
        out.write("\n");
      } catch (Throwable e) {
        // The default error output is a script that sends the top-level window to the static error
        // page. It is replaced by a stack-trace view only when the exception_visible setting is
        // "true" and austin.isAustin() holds.
        String err_messg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(austin, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

        try
        {
          if (!(e instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
          }

          if ("true".equals(Configuration.getValue("exception_visible", "")))
          {
            if (austin.isAustin()) {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);
              e.printStackTrace(pw);

              err_messg = UtilBean.showError(austin, caw.toString());
              pw.close();
            }
          }
        }
        catch (Throwable e1) {}
        finally
        {
          out.println(err_messg);
        }
      }
      finally
      {
        try
        {
          // The order is: clean up the page's database work, stop the performance timer, open a
          // transaction, write the performance log, and commit. The timer must end before dump.
          // Any failure rolls back, and cleanUp runs again in every case.
          austin.getDBContext().cleanUp();

          austin.getPerfLog().end("Page::" + austin.getPageURL(subMenu));

          austin.getDBContext().useTransaction();
          austin.getPerfLog().dump();
          austin.getDBContext().commit();
        }
        catch (Throwable e) {
          austin.getDBContext().rollback();
          e.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        }
        finally
        {
          austin.getDBContext().cleanUp();
        }

        // Pairs with registerJSP above; it runs after the database cleanup whether or not the page
        // body threw.
        FuzaoThread.unregisterThread();
      }

      // Without a pending forward, only the closing html tag is written. Otherwise the buffered
      // page is discarded and the request is forwarded to the URL set on the GUI context.
      if ((null == austin) || (null == austin.getGUIContext()) || (!austin.getGUIContext().isJSPForwardSet()))
      {
        out.write(10);
        out.write(10);
        out.write("\n</html>\n");
      }
      else
      {
        StringBuffer queryString = new StringBuffer("");

        // Builds the forward query string from the stored params: the first entry gets '?' and the
        // rest get '&'. For example, {a=1, b=2} gives ?a=1&b=2, with the order set by HashMap
        // iteration. Keys and values are appended as they are.
        HashMap params = austin.getGUIContext().getJSPForwardParams();
        if ((null != params) && (params.size() > 0))
        {
          boolean isFirst = true;

          Set entries = params.entrySet();
          Iterator it = entries.iterator();
          while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();

            String key = (String)entry.getKey();
            String value = (String)entry.getValue();

            if (isFirst) {
              queryString.append("?" + key + "=" + value + "");

              isFirst = false;
            } else {
              queryString.append("&" + key + "=" + value + "");
            }
          }
        }

        out.clear();
        pageContext.forward(austin
          .getGUIContext().getJSPForwardURL() + queryString.toString());
      }
    }
    catch (Exception t)
    {
      // Exceptions from setup, the login forward or the final forward clear whatever is buffered
      // and go to the container's error page handling. Errors are rethrown unchanged, and any
      // other Throwable is wrapped in ServletException.
      if ((out != null) && (out.getBufferSize() != 0)) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(t);
    }
    catch (Error t)
    {
      throw t;
    }
    catch (Throwable t)
    {
      throw new ServletException(t);
    }
    finally
    {
      // The writer is flushed and the page context is released on every exit, including the early
      // return after the login forward.
      if ((out instanceof JspWriterImpl))
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
