/*
 * Renders a browser editor for a workflow's diagram and stores the edited diagram markup back on
 * the workflow kept in the session. Each request first makes sure the session has an
 * AustinContext. If that context is not valid, the request is forwarded to the login page.
 * Otherwise the page checks view access, handles the "doit" action and writes the editor markup
 * and startup script. The page's own form posts the table HTML back to this same page with
 * doit=save_wfl. A finally block always closes the request's database and performance work, and a
 * forward URL, if one was set during the request, is followed last.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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

import trigo_workflow.common.WorkflowGuiUtils;
import trigo_workflow.interfaces.IWorkflow;

public class edit_gui extends HttpJspBase {


  /**
   * Page constant for this page, used to look up its URL, page id and austin-only flag, to run the
   * view-access check and to mark the current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI;


    /**
     * Set once by _jspx_init and never reset, so the (empty) initialisation runs only on the first
     * request.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests cannot both see the flag as false.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
        _jspx_inited = true;
        }
    }

  /**
   * Control takes one of two paths: forward to login when the context is not valid, or render the
   * editor, then run the finally cleanup, then the optional forward. Any Exception that escapes is
   * passed to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response) throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;HttpSession session = null;JspWriter out = null;Object page = this;

    try
    {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-char autoflushing buffer. The later out.clear() calls
      // before forward only work while nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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

      // These three headers keep browsers and proxies from caching the editor, so each visit
      // fetches the current diagram again.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

      // Replaces the ISO-8859-1 content type set above with the configured charset; this has
      // effect only because the response is not yet committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      
      out.write("\n");

      AustinContext ctx = null;
      // Locking on the session stops two parallel requests of one session from each creating and
      // storing their own context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          boolean __init_ctx = true;
          try {
            // Any failure to create the bean becomes a ServletException, which the outer catch
            // hands to handlePageException.
            ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      
      out.write("\n");

      // Check if valid. 
      if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) { 
        // The request is wrapped in FuzaoRequest before its URI is read; the validated URI is kept
        // so that login can return here.
        ServletRequest req = new FuzaoRequest(request); 
        String gotoURL = ctx.getGUIContext().validateGotoURL(((HttpServletRequest)req).getRequestURI()); 

        // Set the goto url, because we will need it, after logging into the system. 
        ctx.getGUIContext().setJSPForwardURL(gotoURL);
        
        out.write("\n");

        
        // If not, redirect 
        out.clear();
        // Buffered blank lines are discarded first, because forward needs an output buffer that
        // has not been flushed.
        pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      

      } else {

                // The whole page body sits in this try. Any Throwable replaces the page with an
                // error redirect script, and the finally below still closes the database work.
                try {
        // Register GUI JSP page, for future disposal
        FuzaoThread.registerJSP(ctx.getPageURL(edit_gui.subMenu));
        ServletRequest req = new FuzaoRequest(request);
        // The log is reset before begin, so the dump in the finally block covers only this
        // request; end() uses the same "Page::" label.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(("Page::" + ctx.getPageURL(edit_gui.subMenu)));

        // Check if this user has access to this page/object (subMenu). If
        // not, mark the context as invalid
        boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE;
        noViewAccess = noViewAccess && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        noViewAccess = noViewAccess
            && !((ISecurityAccessHandler) ctx.getSecurityContext())
                .hasAccess(ObjectActionInfo.getObjectActionId(ctx
                    .getPageId(edit_gui.subMenu)
                    + "__view"));
        noViewAccess = noViewAccess
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY;
        noViewAccess = noViewAccess && subMenu != ResourceList.PAGE_OBJ_RENDERER;
        noViewAccess = noViewAccess
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP;
        noViewAccess = noViewAccess && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // True only for a page flagged austin-only when the current context is not an austin one.
        boolean austinOnly = ctx
            .getPageAustinOnlyFlag(edit_gui.subMenu)
            && !ctx.isAustin();
        // Page ids that start with "HELP_" are never invalidated. setValid(false) does not stop
        // this request; it takes effect at the validity check of the next request.
        if ((noViewAccess || austinOnly)
            && ctx.getPageId(edit_gui.subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
        }

        // This sets the menu id for the current submenu (remember for back
        // when
        // we select the top menu we want to see the first submenu)
        ctx.getGUIContext().setCurrentSubMenu(edit_gui.subMenu);

        int companyId = ctx.getCompanyId();

        
        out.write("\n\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n\n");

              // The "" default means the equals checks below never see null. The workflow is read
              // from the session under the key "workflow".
              String doit = StringUtils.checkString(req.getParameter("doit"),"");
              IWorkflow wfl = (IWorkflow)ctx.getSessionContext().getFromSession("workflow");

              String html = "";
              // "edit_wfl" loads the stored diagram markup. "save_wfl" stores the posted wfl_html
              // on the workflow and emits window.close(), so the popup closes once the browser
              // runs the rest of the page. Both need a workflow in the session; otherwise html
              // stays "".
              if( "edit_wfl".equals(doit) && null!=wfl ) { 
                int id = wfl.getId();
                html = wfl.getGUIString();
              } else if( "save_wfl".equals(doit) && null!=wfl ) { 
                html = StringUtils.checkString(req.getParameter("wfl_html"),"");
                wfl.setGUIString(html);
                out.println( "<script>window.close()</script>\n" );
              }
              // Decides between writing back the stored markup and having the client build an
              // empty grid, both here and in init_table_and_transitions_all below.
              boolean workflow_has_html = (null != StringUtils.checkString(html,null));

            
        // The container markup and script includes come first, because the inline script further
        // down runs against the element ids defined in this layout.
        out.write("\n\n<link rel=stylesheet href=\"/css/wfl_step.css\" type=\"text/css\">\n<link rel=stylesheet href=\"/css/wfl_edit.css\" type=\"text/css\">\n<!-- looks like you cant have a behavior: url in an included css -->\n<style>\n  #dragHandle {\n    background: activecaption;\n    font-family: verdana, sans-serif;\n    font-size: 9px;\n    width: 182px;\n    color: captiontext;\n    padding: 1px;\n    margin: 0px;\n    behavior: url(\"/js/wfl_genmove.htc\");\n  }\n</style>\n\n<script src=\"/js/wfl_dockbar.js\"></script>\n<script src=\"/js/wfl_transitions.js\"></script>\n<script src=\"/js/wfl_step.js\"></script>\n<script src=\"/js/wfl_gui.js\"></script>\n\n<table border=0 cellspacing=0 cellpadding=0 width=100% height=100%>\n  <tr>\n    <td valign=top>\n      <div id='contentWflDiv' style='width=expression(document.body.scrollWidth); height:100%; top:0; left:0'>\n        <table width=100% height=100% border=0 cellspacing=0 cellpadding=0>\n          <tr>\n            <td style='padding-left:5; padding-top:5' valign=top>\n              <table border=0 width=100%>\n                <tr>\n                  <td width=100%>\n                    <div class=\"main_table\" style=\"width:expression(top.document.body.clientWidth-30);\">\n");

// Stored markup is written as it stands in place of the big_table element, so the saved table's
// own id comes back with it.
if( workflow_has_html ) {
  out.println(html);
} else { 
  
        out.write("\n                      <table id=big_table style=\"border-style: solid; border-width:1; border-collapse: collapse; border-color:000000;\" cellspacing=0 cellpadding=0 border=0>\n                      </table>\n");
 } 
        // The ids big_table, small_table, available_steps_row, default_transitions_table and
        // user_def_transitions_row are the targets the inline script works on. Toolbar cells call
        // select_action or the action_* handlers.
        out.write("\n                    </div>\n                  </td>\n                </tr>\n              </table>\n\n              <table border=0 width='100%'>\n                <tr>\n                  <td>\n                    <div class=\"steps_table\" style=\"width:expression(top.document.body.clientWidth-30);\">\n                      <table style=\"border-style: solid; border-width:1; border-color:ffffff\" cellspacing=0 cellpadding=2>\n                        <tr height=100% id=available_steps_row>\n                        </tr>\n                      </table>\n                    </div>\n                  </td>\n                </tr>\n                <tr>\n                  <td height=75>\n                    <table border=0 cellspacing=0 cellpadding=0 bgcolor='#c4c4c4'>\n                      <tr>\n                        <td>\n                          <div id=\"dragDiv\">\n                            <div handlefor=\"dragDiv\" id=\"dragHandle\">\n                              <table border=0 cellspacing=0 cellpadding=0><tr><td class=\"draghandle\" nowrap><b>&nbsp;Transition&nbsp;Library</b></td></tr></table>\n                            </div>\n                            <div id=\"dragInner\">\n                              <table border=0 cellspacing=0 cellpadding=0>\n                                <tr>\n                                  <td colspan=2>\n                                    <table id=default_transitions_table></table>\n                                  </td>\n                                </tr>\n                                <tr><td bgcolor='#646464' colspan=2></td></tr>\n                                <tr>\n                                  <td valign=top style='padding:2; padding-top:4'>\n                                    <table id=small_table style=\"border-style: solid; border-width:1; border-collapse: collapse; border-color:000000;\" cellspacing=0 cellpadding=0 border=0>\n                                    </table>\n                                  </td>\n                                  <td valign=top style='padding:2; padding-top:4'>\n                                    <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=1>\n                                      <tr><td nowrap class=action_class onclick='action_edit_transition()'><img src=\"/images/dev/wfl/wflbtn_edit_trans.gif\" alt=\"Edit selected transition\"></td></tr>\n                                      <tr><td nowrap class=action_class onclick='action_save_transition()'><img src=\"/images/dev/wfl/wflbtn_save_trans.gif\" alt=\"Save custom transition\"></td></tr>\n                                      <tr><td nowrap class=action_class onclick='action_flip_horizontal()'><img src=\"/images/dev/wfl/wflbtn_flip_hori.gif\" alt=\"Reflect transition horizontally\"></td></tr>\n                                      <tr><td nowrap class=action_class onclick='action_flip_vertical()'><img src=\"/images/dev/wfl/wflbtn_flip_vert.gif\" alt=\"Reflect transition vertically\"></td></tr>\n                                      <tr><td nowrap class=action_class onclick='action_delete_transition()'><img src=\"/images/dev/wfl/wflbtn_delete_trans.gif\" alt=\"Delete selected custom transition\"></td></tr>\n                                    </table>\n                                  </td>\n                                </tr>\n                              </table>\n                            </div>\n                          </div>\n                          <div id=\"usr_trans\" class=\"usrtrans\" style=\"width:expression(top.document.body.clientWidth-30);\">\n                            <table>\n                              <tr id=user_def_transitions_row height=100%>\n                              </tr>\n                            </table>\n                          </div>\n                        </td>\n                      </tr>\n                    </table>\n                  </td>\n                </tr>\n                <tr>\n                  <td>\n                  </td>\n                </tr>\n              </table>\n\n            </td>\n          </tr>\n        </table>\n      </div>\n      <div id='toolbar' onselectstart='return false'>\n        <table border=0 cellspacing=0 cellpadding=0 width=100%>\n          <tr>\n            <td style=\"padding-top:4\" valign=\"middle\">\n              <div id='handle' title='Click to move toolbar up or down' align=\"absmiddle\" style=\"display='none'\"></div>\n            </td>\n            <td width=100% align=left>\n\n              <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=2>\n                <tr height=100%>\n                  <td nowrap id=ins_col    class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_insert_col.gif\" alt=\"Insert Column\"></td>\n                  <td nowrap id=ins_row    class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_insert_row.gif\" alt=\"Insert Row\"></td>\n                  <td nowrap id=del_col    class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_delete_col.gif\" alt=\"Delete Column\"></td>\n                  <td nowrap id=del_row    class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_delete_row.gif\" alt=\"Delete Row\"></td>\n                  <td nowrap id=move_row_up  class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_moveup_row.gif\" alt=\"Move Row Up\"></td>\n                  <td nowrap id=move_row_down  class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_movedown_row.gif\" alt=\"Move Row Down\"></td>\n                  <td nowrap id=move_col_left  class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_moveleft_col.gif\" alt=\"Move Col Left\"></td>\n                  <td nowrap id=move_col_right class=action_class onclick='select_action(this)'><img src=\"/images/dev/wfl/wflbtn_moveright_col.gif\" alt=\"Move Col Right\"></td>\n                  <td nowrap id=custom     class=action_class onclick='action_view_final_res()'><img src=\"/images/dev/wfl/wflbtn_set.gif\" alt=\"Preview Final Diagram\"></td>\n                  <td nowrap id=custom     class=action_class onclick='action_view_final_res_reset()'><img src=\"/images/dev/wfl/wflbtn_reset.gif\" alt=\"Reset to Edit Mode\"></td>\n                  <td nowrap id=view_linked  class=action_class onclick='select_action(this)'>View Linked steps</td>\n                  <td nowrap id=custom     class=action_class onclick='submit_save()'>Save</td>\n                </tr>\n              </table>\n\n            </td>\n          </tr>\n        </table>\n      </div>\n    </td>\n  </tr>\n</table>\n\n<script>\n  ");
// Inserts script text built from the context and workflow; define_steps is called later in the
// same script block.
out.print( WorkflowGuiUtils.getInitStepsFunction(ctx,wfl) );
        // submit_save switches to the final view first, so that it is big_table's outerHTML in
        // that state that goes into wfl_html. The form post is what the save_wfl branch reads.
        out.write("\n\n  function submit_save()\n  {\n    action_view_final_res();\n    var f = document.wfl_save_form;\n    f.wfl_html.value = big_table.outerHTML;\n    f.submit();\n  }\n\n  function init_table_and_transitions_all()\n  {\n");

  // With no stored markup a fresh 10 by 5 table is built; with stored markup the loaded table is
  // switched back to edit mode.
  if( !workflow_has_html ) {
    out.println("build_big_table(10,5);\n");
  } else {
    out.println("action_view_final_res_reset();\n");
  } 

        // Start-up order: tables and transitions first, then step definitions, then validation
        // against the table, the step toolbar and the initial selection, since each step works on
        // what the one before set up.
        out.write("\n      build_small_table(7,5);\n      build_transitions();\n  }\n\n  init_table_and_transitions_all();\n  define_steps();\n  validate_steps_in_table();\n  place_steps_in_toolbar(true);\n  select_object(first_selected_object);\n\n</script>\n<form method=post name=wfl_save_form action='");
// The form posts back to this same page, so saving goes through the same access and context
// checks.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI) );
        out.write("'>\n  <input type=hidden name=doit value=save_wfl>\n  <input type=hidden name=wfl_id value=");
// Sent along with the form, but the save branch takes the workflow from the session, not from this
// field.
out.print( wfl.getId() );
        out.write(">\n  <input type=hidden name=wfl_html value=''>\n</form>\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");
                } catch (Throwable ex) {

              // The default failure output is a script that sends the top window to the static
              // error page.
              String __return_if_fail = ("<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+ "</script>\n");
                try {
                  // AustinException failures are not logged here; any other Throwable is logged
                  // under "jsp.footer".
                  if (!(ex instanceof austin.error.AustinException)) {
            austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
        }

        // A stack trace is shown only when the configuration value exception_visible is exactly
        // "true" and the context is an austin one; otherwise the plain redirect is used.
        boolean __state = "true".equals(Configuration.getValue("exception_visible", ""));
        __state = __state && ctx.isAustin();
        if (__state) {
          java.io.CharArrayWriter outBfr = new java.io.CharArrayWriter(1000);
          java.io.PrintWriter pw = new java.io.PrintWriter(outBfr);
          ex.printStackTrace(pw);
          // The trace is printed into an in-memory buffer and passed to UtilBean.showError, whose
          // result replaces the redirect script.
          __return_if_fail = austin.jspTools.UtilBean.showError(ctx, outBfr.toString());pw.close();
        }
                } catch (Throwable ignored) {
          
        } finally {
          // Sits in finally, so if building the detailed error fails, the redirect script chosen
          // earlier is still printed.
          out.println(__return_if_fail); // triggers writing
        }

            } finally {
              // The order matters. Connections are cleaned up and timing is ended, then a
              // transaction is opened, the performance log is dumped and the work is committed. On
              // failure it is rolled back. cleanUp runs again in every case, so the next request
              // starts without an open transaction.
              try {
        // Reset any db connection
        ctx.getDBContext().cleanUp();
        // now we can commit..
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(edit_gui.subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch(Throwable __e) {
        ctx.getDBContext().rollback(); // shouldnt happen
        __e.printStackTrace();
        austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", __e);
      } finally {
        // now reset it again
        ctx.getDBContext().cleanUp();
      }
        // Free buffers for any registered threads
        FuzaoThread.unregisterThread();
      }
       
        // Runs only on the rendering path, after cleanup. A forward URL set during the request
        // wins over the page output already buffered.
        if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){ 
          // Entries are joined as a query string: the first gets "?" and the rest get "&". For
          // {a=1, b=2} the result is "?a=1&b=2", in HashMap iteration order.
          StringBuffer params = new StringBuffer("");
          HashMap hm = ctx.getGUIContext().getJSPForwardParams();
          if(null != hm && hm.size() > 0) {
            int count = 0;
            for (Map.Entry entry : (Set<Map.Entry>)hm.entrySet()) {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                if(count == 0) {
                  params.append("" + "?"+key+"="+value+"");
                } else {
                  params.append("" + "&"+key+"="+value+"");
                }
                count++;
            }
          } 
          // If forward. 
          out.clear();
          // The buffer is cleared first, which fails with IOException if the page output has
          // already been flushed past the 8192-char buffer.
          pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + params.toString() + "");
       } else {
            
        out.write("\n");
        out.write("\n");
        out.write("\n");
       } 

      }
      
    } catch (Exception ex) {
      // The partial page is dropped before handlePageException runs, if the writer is buffered.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } finally {
      // Flushes whatever is still buffered and releases the page context in every case, including
      // after a forward or an error.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
