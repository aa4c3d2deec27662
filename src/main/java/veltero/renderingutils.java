/*
 * Serves a generated script that defines, for an attribute's context menu, the menu builder and
 * the menu item types that open inheritance, data entry, help, spell check and review windows.
 * Each request gets or lazily creates a per-session context bean, and that context resolves the
 * page addresses printed into the script's string literals. Output goes through a page context
 * from the default JSP factory, which is always released at the end, even when rendering fails.
 * The emitted script relies on MenuItem, showMenu, getFrame and the popup helpers being defined
 * elsewhere in the browser page.
 */
package veltero;

import austin.locale.ResourceList;
import austin.menu.Tools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

/**
 * Servlet whose only request work is writing a fixed script with four server-resolved addresses
 * spliced into it.
 */
public class renderingutils extends org.apache.jasper.runtime.HttpJspBase {


  /**
   * Guarded by the synchronized init method, so concurrent first requests see a consistent value.
   */
  private boolean _jspx_inited = false;

  /**
   * Only flips the flag once. It does no other setup, so calling it on every request costs just
   * the lock.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set before the page context is created, so the writer obtained below
      // encodes with ISO-8859-1.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-character buffer, and
      // auto-flush. Because a session is required, the session fetched below is available for the
      // lock that follows.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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

  austin.context.AustinContext ctx = null;
  // Locking on the session means two concurrent requests of one session cannot both find no
  // context and each store a different one. The later store would otherwise replace the context
  // the first request already used.
  synchronized (session) {
    ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        // Beans.instantiate loads the class through this page's class loader and builds a new
        // instance. Any failure becomes a ServletException, which leaves the page's error handling
        // rather than the generic catch below.
        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
      }
      // Storing in session scope lets every later request of this session reuse the same context
      // for URL lookups.
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      // The script's builder always pushes items in this order: inheritance paths, source of
      // inheritance, reverse inheritance, then a separator with document review only when bURL is
      // truthy, then help and spell check, each preceded by a separator. Each item disables itself
      // when its to* flag is falsy. This chunk ends inside an open string literal that the next
      // print completes.
      out.write("\n\nfunction AttrOptions()\n{\n}\n\nAttrOptions.showMenu =\nfunction(enID, enContID, enEntID, enEntVer, enInhID, enInhContID, bCat, bContainer, topWidget, exitWidget, uRL, helpSpell, helpURL, toPath, toSrc, toRev, toHelp, toSpell, bURL)\n{\n    var m = [];\n    m.push(new InheritancePathMenuItem(enContID, uRL, toPath, getFrame(\"rightframe\")));\n    m.push(new InheritanceMenuItem(enEntVer, enInhID, enInhContID, topWidget, exitWidget, bContainer, toSrc, getFrame(\"rightframe\")));\n    m.push(new ReverseInheritanceMenuItem(enID, enContID, enEntID, bCat, toRev, getFrame(\"rightframe\")));\n    if (bURL)\n    {\n        m.push(new MenuSeparator());\n        m.push(new RunScriptMenuItem(bURL, getFrame(\"rightframe\")));\n    }\n    m.push(new MenuSeparator());\n    m.push(new HelpLinkMenuItem(helpSpell, helpURL, toHelp, getFrame(\"rightframe\")));\n    m.push(new MenuSeparator());\n    m.push(new SpellCheckMenuItem(helpSpell, toSpell, getFrame(\"rightframe\")));\n    showMenu(m);\n};\n\n\nfunction InheritancePathMenuItem(enContID, uRL, toPath, frame)\n{\n    this.enContID = enContID;\n    this.uRL = uRL\n    this.toPath = toPath;\n    this.frame = frame;\n    this.disabled = !toPath;\n}\n\nInheritancePathMenuItem.prototype = new MenuItem(\"<img border=0 src='/locales/en_US/images/newlook/item_detail_inheritance_details_popup.gif' align='absmiddle'>&nbsp;Display inheritance paths\",\n                                                    function() {\n                                                        var enContID = this.enContID;\n                                                        var uRL = this.uRL;\n                                                        var base = \"");
      // The resolved address is written between double quotes of a script string. It becomes the
      // base to which the catalog_id and values query parameters are appended.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS));
      // The source-of-inheritance handler picks its target page by bContainer. A truthy value
      // opens the item entry page in modify mode, and a falsy value opens the category entry page
      // in view mode. Both open a 768 by 1024 window at the origin.
      out.write("\";\n                                                        openTrigoPopupWin(base + \"?catalog_id=\"+enContID+\"&values=\"+uRL, 430, 300, 50, 50);\n                                                    });\n\nfunction InheritanceMenuItem(enEntVer, enInhID, enInhContID, topWidget, exitWidget, bContainer, toSrc, frame)\n{\n    this.topWidget = topWidget;\n    this.enInhID = enInhID;\n    this.enEntVer = enEntVer;\n    this.enInhContID = enInhContID;\n    this.exitWidget = exitWidget;\n    this.bContainer = bContainer;\n    this.toSrc = toSrc;\n    this.frame = frame;\n    this.disabled = !toSrc;\n}\n\nInheritanceMenuItem.prototype = new MenuItem(\"<img border=0 src='/locales/en_US/images/newlook/item_detail_inheritance_category.gif' align='absmiddle'>&nbsp;Go To Source of Inheritance\",\n                                                    function() {\n                                                        topWidget = this.topWidget;\n                                                        enInhID = this.enInhID;\n                                                        enEntVer = this.enEntVer;\n                                                        enInhContID = this.enInhContID;\n                                                        exitWidget= this.exitWidget;\n                                                        bContainer = this.bContainer;\n                                                        var base = \"\";\n                                                        if (bContainer)\n                                                        {\n                                                            base = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      // For example, with topWidget "w1" and exitWidget "x", the window name becomes popup_item_w1
      // and the query ends with "&x=true". The item id, version and catalog are taken from the
      // item's stored fields.
      out.write("\";\n                                                            openTrigoPopupWin(base + \"?name=popup_item_\" + topWidget\n                                                                              + \"&bStandAlone=true\"\n                                                                              + \"&doit=modify_item_in_data_entry\"\n                                                                              + \"&item_id=\" + enInhID\n                                                                              + \"&version_id=\" + enEntVer\n                                                                              + \"&catalog_id=\" + enInhContID\n                                                                              + \"&\" + exitWidget + \"=true\", 768, 1024, 0, 0);\n                                                        }\n                                                        else\n                                                        {\n                                                            base = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      // The category branch uses the same stored values under category_id and ctr_id. This chunk
      // also defines the reverse-inheritance item, whose handler assigns several values without
      // var.
      out.write("\";\n                                                            openTrigoPopupWin(base + \"?name=popup_category_\" + topWidget\n                                                                              + \"&bStandAlone=true\"\n                                                                              + \"&doit=view_category\"\n                                                                              + \"&category_id=\" + enInhID\n                                                                              + \"&version_id=\" + enEntVer\n                                                                              + \"&ctr_id=\" + enInhContID\n                                                                              + \"&\" + exitWidget + \"=true\", 768, 1024, 0, 0);\n                                                        }\n                                                    });\n\nfunction ReverseInheritanceMenuItem(enID, enContID, enEntID, bCat, toRev, frame)\n{\n    this.enContID = enContID;\n    this.enID = enID;\n    this.bCat = bCat;\n    this.enEntID = enEntID;\n    this.toRev = toRev;\n    this.frame = frame;\n    this.disabled = !toRev;\n}\n\nReverseInheritanceMenuItem.prototype = new MenuItem(\"<img border=0 src='/locales/en_US/images/newlook/inheritance_details.gif' align='absmiddle'>&nbsp;Display entries inheriting this data\",\n                                                    function() {\n                                                        var enContID = this.enContID;\n                                                        enID = this.enID;\n                                                        bCat = this.bCat;\n                                                        enEntID = this.enEntID;\n                                                        base = \"");
      // Resolved address of the page listing entries that inherit from the current one.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES));
      // The entry type is derived from bCat, so a falsy bCat gives entry_type=itm and a truthy one
      // gives entry_type=cat. Help and spell-check handlers look up their global functions by name
      // and coerce their stored arguments to strings. Spell check and review pass an empty label
      // to MenuItem and set their text on each instance instead. The review handler simply moves
      // its frame to the custom page for the named script.
      out.write("\"\n                                                        openTrigoPopupWin(base + \"?container_id=\" + enContID\n                                                                          + \"&node_id=\" + enID\n                                                                          + \"&entry_type=\" + (bCat ? \"cat\" : \"itm\")\n                                                                          + \"&entry_id=\" + enEntID, 430, 300, 50, 50);\n                                                    });\n\nfunction HelpLinkMenuItem(helpSpell, helpURL, toHelp, frame)\n{\n    this.helpURL = helpURL;\n    this.helpSpell = helpSpell;\n    this.toHelp = toHelp;\n    this.frame = frame;\n    this.disabled = !toHelp;\n}\n\nHelpLinkMenuItem.prototype = new MenuItem(\"<img border=0 src='/locales/en_US/images/newlook/item_detail_help_link.gif' align='absmiddle'>&nbsp;Help on this attribute\",\n                                          function() {\n                                              var helpURL = this.helpURL;\n                                              var helpSpell = this.helpSpell;\n                                              getFunctionByName(\"popup_help_text_url\")(\"\"+helpURL+\"\", \"\"+helpSpell+\"\"); return false;\n                                          });\n\n\n\nfunction SpellCheckMenuItem(helpSpell, toSpell, frame)\n{\n    this.helpSpell = helpSpell;\n    this.toSpell = toSpell;\n    this.frame = frame;\n    this.disabled = !toSpell;\n    this.text = \"<img border=0 src='/locales/en_US/images/newlook/spell_check.gif' align='absmiddle'>&nbsp;Spell check this attribute\";\n}\n\nSpellCheckMenuItem.prototype = new MenuItem(\"\",\n                                            function() {\n                                                var helpSpell = this.helpSpell;\n                                                getFunctionByName(\"spellCheckFormInput\")(getElement(\"\"+helpSpell+\"\")); return false;\n                                            });\n\nfunction RunScriptMenuItem(bURL, frame)\n{\n    this.frame = frame;\n    this.disabled = !bURL;\n    this.text = \"<img border=0 src='/locales/en_US/images/newlook/item_adobe_pdf_review.gif' align='absmiddle'>&nbsp;Document Review\";\n}\n\nRunScriptMenuItem.prototype = new MenuItem(\"\",\n                                            function () {\n                                                this.invoke();\n                                            });\n\nRunScriptMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"/utils/custom_page.jsp?script_name=PDF Review\";\n    };\n");
    } catch (Exception t) {
      // Discards buffered script text so the error page is not appended to a half-written script.
      // This is skipped when the writer is unbuffered.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // If the page context was never created, the exception is swallowed here and the response is
      // left as is.
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      // Errors pass through unchanged instead of being wrapped.
      throw t;
    } catch (Throwable t) {
      // Any remaining throwable that is neither an Exception nor an Error is wrapped so the
      // method's declared exception types still hold.
      throw new ServletException(t);
    } finally {
      // Flushing here sends whatever the buffer still holds, including on the error path after the
      // page exception was handled.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      // Releasing returns the page context to the factory. The null check covers failures that
      // happen before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
