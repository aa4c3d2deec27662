/*
 * Serves a browser script that opens pages in the "rightframe" frame, optionally behind a "Please
 * Wait" screen. Each request first finds or creates the session's AustinContext under a lock on
 * the session. It then decides whether to show the waiting screen from the user's setting, falling
 * back to the configured default, and writes that choice into the script as a literal. Two
 * server-side page identifiers are also inserted so the script can recognise data-entry pages.
 */
package js;

import austin.context.AustinContext;
import austin.enum_.gen.UserSettingEnum;
import austin.locale.ResourceList;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.Configuration;
import austin.util.StringUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;

public class rightpane extends org.apache.jasper.runtime.HttpJspBase {

  static int subMenu = ResourceList.PAGE_OBJ_MENU_RIGHT_PANE;
  /**
   * Read once when the class is initialised, so configuration changes after that are not seen by
   * this page until the class is loaded again.
   */
  private static final boolean DISPLAY_LOADING_SCREEN = StringUtils.checkString(Configuration.getValue("display_loading_screen"), "false").equals("true");

  private boolean _jspx_inited = false;

 public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

 public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a page context that takes part in a session, with an 8192-byte output buffer and
      // auto-flush, so the session read two lines below exists.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      AustinContext ctx = null;
      // The get-then-create step is done under the session lock so two concurrent requests in one
      // session cannot each build a context and overwrite the other's.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.
            SESSION_SCOPE);
        if (ctx == null) {
          try {
            // The bean is resolved through this page's own class loader; any failure is rethrown
            // as a ServletException, so the page never continues without a context.
            ctx = (AustinContext) java.beans.
                Beans.
                instantiate(this.getClass().getClassLoader(),
                            "austin.context.AustinContext");
          }
          catch (Exception exc) {
            throw new ServletException(
                " Cannot create bean of class austin.context.AustinContext", exc);
          }
          // Stored in session scope so later requests in the same session reuse this instance
          // instead of creating a new one.
          pageContext.setAttribute("ctx", ctx, PageContext.
                                          SESSION_SCOPE);
        } // end - if

      } // end - sync

      out.write("\n\n");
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");

  // the user's setting wins; the configured value is the fallback
  boolean displayLoadingScreen = StringUtils.checkBoolean(((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_LOADING_ENUM.db,"DEFAULT_INSTANCE"), DISPLAY_LOADING_SCREEN);

      // print(boolean) writes the bare word true or false, so the script gets a real boolean, not
      // a quoted string.
      out.write("\n\nvar showLoading = ");
      out.print(displayLoadingScreen);
      // With the waiting screen on, openInRightPane first asks canLoadInRightPane, then runs the
      // frame's own onbeforeunload and stops if it returns false. It clears that handler so it
      // cannot fire a second time, replaces the frame body with the waiting table, and sets the
      // image's readystatechange handler before its src so the load is not missed. Only when the
      // image reaches "complete" does it call url (if a function) or open it in the frame. It
      // returns true once the screen is shown and false when refused; the branch without the
      // screen returns nothing.
      out.write(";\n\nfunction openInRightPane(url, msg)\n{\n    var w = getFrame(\"rightframe\").window;\n\n    if (showLoading)\n    {\n        if(canLoadInRightPane())\n        {\n            if(!msg)\n            {\n                msg = \"Loading Page. \";\n            }\n\n            var fct = w.document.body.onbeforeunload;\n            if(fct)\n            {\n                var res = fct();\n                if(res == false)\n                {\n                    return false;\n                }\n            }\n            w.document.body.onbeforeunload = null;\n\n            var html =   \"<center><table cellpadding=\\\"0\\\" cellspacing=\\\"0\\\" border=\\\"0\\\" width=\\\"400\\\" align=\\\"center\\\">\"\n                + \"\\n\" + \"  <tr>\"\n                + \"\\n\" + \"    <td height=\\\"150\\\">&nbsp;</td>\"\n                + \"\\n\" + \"  </tr>\"\n                + \"\\n\" + \"  <tr>\"\n                + \"\\n\" + \"    <td width=\\\"400\\\" style=\\\"text-align: center; font-size:15px; font-weight:bold; color:#222222;\\\">\"+msg+\"</td>\"\n                + \"\\n\" + \"  </tr>\"\n                + \"\\n\" + \"  <tr>\"\n                + \"\\n\" + \"    <td height=\\\"30\\\">&nbsp;</td>\"\n                + \"\\n\" + \"  </tr>\"\n                + \"\\n\" + \"  <tr>\"\n                + \"\\n\" + \"    <td width=\\\"400\\\" style=\\\"text-align: center;\\\"><img id=\\\"animated_gif\\\" src=\\\"\\\" border=\\\"0\\\" align='absmiddle'></td>\"\n                + \"\\n\" + \"  </tr>\"\n                + \"\\n\" + \"  <tr>\"\n                + \"\\n\" + \"    <td height=\\\"30\\\">&nbsp;</td>\"\n                + \"\\n\" + \"  </tr>\"\n                + \"\\n\" + \"  <tr>\"\n                + \"\\n\" + \"    <td width=\\\"400\\\" style=\\\"text-align: center; font-size:15px; font-weight:bold; color:#222222;\\\">\"+\"Please Wait.\"+\"</td>\"\n                + \"\\n\" + \"  </tr>\"\n                + \"\\n\" + \"</table></center>\";\n\n            var onceImageIsLoadedAction;\n            if(typeof url == 'function')\n            {\n                onceImageIsLoadedAction = function () {if(this.readyState == 'complete'){url();}};\n            }\n            else\n            {\n                onceImageIsLoadedAction = function () {if(this.readyState == 'complete'){w.open(url, 'rightframe');}};\n            }\n\n            w.document.body.innerHTML = html;\n            var img = w.document.getElementById('animated_gif');\n            img.onreadystatechange = onceImageIsLoadedAction;\n            img.src = '/images/item_loading.gif';\n            //w.document.body.oncontextmenu = function () { w.event.returnValue = false;};\n\n            return true;\n        }\n\n        return false;\n    }\n    else\n    {\n        if(typeof url == 'function')\n        {\n            try\n            {\n                url();\n            }\n            catch(e)\n            {\n                // a f.submit(); will throw an error if the user cancels the page load in the onbeforeunload handler.\n                // just catch the error and ignore.\n            }\n        }\n        else\n        {\n            w.open(url, 'rightframe');\n        }\n    }\n}\n\nfunction canLoadInRightPane()\n{\n    var w = getFrame(\"rightframe\").window;\n    var href = w.location.href;\n    if(href.indexOf('");
      // canLoadInRightPane tests the frame's current URL for either data-entry page identifier; on
      // a match, if the frame defines g_rend and has a first subframe, that subframe must be
      // complete too.
      out.print(ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY);
      out.write("') >= 0\n       || href.indexOf('");
      out.print(ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY);
      // Whatever the URL, the frame's own document must also be "complete", otherwise the user is
      // alerted and the load is refused.
      out.write("') >= 0)\n    {\n        if(w['g_rend'])\n        {\n            var iframe = w.frames[0];\n            if(iframe)\n            {\n                if(iframe.document.readyState != \"complete\")\n                {\n                    alert(\"Please wait till the current item or category has completed loading.\");\n                    return false;\n                }\n            }\n        }\n    }\n\n    if(w.document.readyState != \"complete\")\n    {\n            alert(\"Please wait till the current page has completed loading.\");\n            return false;\n    }\n\n    return true;\n}\n");
    }
    catch (Exception ex) {
      // Buffered output is dropped so a half-written script is not sent ahead of the error
      // handling done by handlePageException.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(ex);
    }
    catch (Error ex) {
      // Errors pass through unchanged; only the remaining Throwables are wrapped.
      throw ex;
    }
    catch (Throwable ex) {
      throw new ServletException(ex);
    }
    finally {
      // Flushes only when the writer is the runtime's concrete writer class, then returns the page
      // context to the factory it came from.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
        ( (org.apache.jasper.runtime.JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
