/*
 * Serves an administration page that prints a log file inside an HTML pre block, either its last N
 * lines or the whole file. Each request first makes sure a per-session context bean exists. It
 * then sends unauthenticated sessions to the login page and checks view access for this page. The
 * path from the filename parameter must pass existence, type, readability, logs-directory and ".."
 * checks before tail or cat runs as an external process, whose output is copied line by line. A
 * finally block ends the performance timer, stores the timing in its own transaction and
 * unregisters the thread; the page then either closes the HTML or forwards to a URL set on the GUI
 * context.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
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
import java.io.DataInputStream;
import java.io.File;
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

public class proc_tail extends HttpJspBase {
  
  /**
   * Page identifier that selects the page URL, page id, access right and current submenu used
   * below.
   */
  static int subMenu = ResourceList.PAGE_OBJ_PROC_TAIL;

  static final String cvsHeader =
      "$Header: //depot/dev/release/4_2_0/main/public_html/administration/proc_tail.jsp#2 $";
  static final String cvsTagName = "$Name:  $";
  

  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag is set only once when concurrent first requests arrive; it does no
   * other work.
   */
  public final synchronized void _jspx_init() throws JasperException
      { 
  if (!_jspx_inited) { _jspx_inited = true; }
};

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    
    try {
        
      _jspx_init();
      factory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Opens the session with an 8192-byte autoflushing buffer; while output is still buffered,
      // out.clear() can drop it before a forward.
      pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      // Replaces the content type set earlier with the configured charset; the three headers
      // before it disable caching.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    
AustinContext ctx;
// Locking the session means two concurrent requests of one session cannot each create and store
// their own context; the second finds the first one's attribute.
synchronized(session) {
        if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
          try {
              ctx = (AustinContext) Beans.instantiate(this.getClass().
                                                                 getClassLoader(),
              "austin.context.AustinContext");
               }
            catch (Exception ex) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
}
      
      
      // Stores the validated requested URI as the forward target, clears buffered output and
      // forwards to login; the return skips the whole page body and its cleanup block.
      if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
      {
        HttpServletRequest request2 = new  FuzaoRequest(request);
        
        String gotoURL = ctx.getGUIContext().validateGotoURL(request2.getRequestURI());
        
        ctx.getGUIContext().setJSPForwardURL(gotoURL);
      
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) +
          
    "");
    return;
  
      }
      
      
        try
        {
          // Paired with unregisterThread in the finally block below, which runs for any outcome
          // once this try is entered.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          FuzaoRequest requestDecorated = new  FuzaoRequest(request);
          
          ctx.getPerfLog().reset(); 
          ctx.getPerfLog().begin( "Page::" + 
          ctx.getPageURL(subMenu));
          
          int rightIndex = subMenu;
          
          
          
          // The page counts as invalid unless it is the no-privilege or sign-out page or the user
          // holds the action built from the page id plus "__view", e.g. page id "X" gives
          // "X__view".
          boolean invalid = (rightIndex != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                               rightIndex != ResourceList.PAGE_OBJ_SIGN_OUT &&
                               !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                                 ObjectActionInfo.getObjectActionId(ctx.getPageId(rightIndex) + "__view")));
          
          
          if(invalid){
              // These pages are exempt from the access check.
              if (rightIndex == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                  rightIndex == ResourceList.PAGE_OBJ_RENDERER ||
                  rightIndex == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                  rightIndex == ResourceList.PAGE_OBJ_SIGN_OUT) {
                invalid = false;
              }
            }
            
          // The page is also invalid when it carries the only-flag and ctx.isAustin() is false;
          // marking the context invalid does not stop this request from rendering.
          if (invalid || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())){
            
            // help pages are never invalidated
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
              ctx.setValid (false);
            }
          
    }
    
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    ctx.getCompanyId();

      out.write("\n<script src=\"/js/tools.js\"></script>\n\n<html>\n<body>\n<pre>\n\n");
      
      String filePath = Const.TOP;
    // A missing filename parameter throws a NullPointerException on the next line, outside the
    // inner try, so the Throwable handler below prints the error redirect.
    String filePathParameter = requestDecorated.getParameter("filename"); 
    // only files below the logs directory and without ".." may be shown
    boolean validFilePath = (-1 == filePathParameter.indexOf("..")) ;
    // The logs prefix avoids a doubled separator: TOP "/opt/app" and TOP "/opt/app/" both yield
    // "/opt/app/logs".
    boolean validLogsDirPath = filePathParameter.startsWith(filePath + File.separator + "logs");
    if (filePath.endsWith(File.separator)) {
      validLogsDirPath = filePathParameter.startsWith(filePath + "logs");
    }
    
    String numLines = requestDecorated.getParameter("num_lines");
    String entireFile = requestDecorated.getParameter("entire_file");
    
    // The cleaned name is only used in messages; the File is built from the raw parameter.
    String fileName = StringUtils.getRidOfLessThan(filePathParameter);
    File logFile = new File(filePathParameter);

    try {
      // Checks run in order and only the first failure is reported, so a missing file outside the
      // logs directory reports "does not exist".
      if (!logFile.exists()){ 
        out.println(UtilBean.showResult(ctx, "File does not exist [" +
                                        fileName + "]"));
      } else if (!logFile.isFile()){ 
        out.println(UtilBean.showResult(ctx,
                                        "Location specified is not a file [" + fileName + "]"));
      } else if (!logFile.canRead()){ 
        out.println(UtilBean.showResult(ctx,
                                        "Application cannot read from file [" + fileName + "]"));
      } else if (!validLogsDirPath){ 
        out.println(UtilBean.showResult(ctx,
                                        "Log file not within the logs directory [" + fileName + "] "));
      } else if (!validFilePath){ 
        out.println(UtilBean.showResult(ctx,
                                        "Not allowing '..' within the file path [" + fileName + "]"));
        
      } else {
        String[] command;
        
        // Only the exact value "false" selects tail; null or any other value shows the whole file.
        // num_lines "-25" becomes "tail -25 <path>"; a null or non-numeric value throws and is
        // shown as an error below.
        if ("false".equals(entireFile)){
          command = new String[] {"tail", "-" + Math.abs(Integer.parseInt(numLines.trim())), logFile.getAbsolutePath()};
        } else {
          out.println("<b>Tailing Entire File</b><br>");
          command = new String[] {"cat", logFile.getAbsolutePath()};
        }
        
        // The command is passed as an argument array, so no shell parses the path.
        java.lang.Process catProcess = Runtime.getRuntime().exec(command);
        
      DataInputStream catOut =
            new DataInputStream(catProcess.getInputStream());
    String catLine = null;
    
    // Reads the process's standard output until end of stream, passing each line through the '<'
    // helper before printing.
    while ( (catLine = catOut.readLine()) != null)
    {
      out.println(StringUtils.getRidOfLessThan(catLine));
    }
      
      }       
      
    } catch (Exception e) {
      // Failures from the checks, number parsing or the process are shown in the page, and the
      // closing tags are still written.
      out.println(UtilBean.showError(ctx, StringUtils.getRidOfLessThan(e.toString())));
    }
      
      out.write("\n\n</pre>\n\n</body>\n");
    
        }
        catch(Throwable envex)
        {
          // The default output is a script sending the top window to the static error page. When
          // exception_visible is "true" and ctx.isAustin() holds, the stack trace is shown
          // instead. Errors inside this block are ignored, so gotoPage is printed either way.
          String gotoPage = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" +
                            Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                            "\"\n" +
                            "</script>\n";
          
          try
          {
            CharArrayWriter caw = null;            
            if (!(envex instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", envex);
            }
            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                ctx.isAustin()) {
              caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);
              envex.printStackTrace(pw);
              gotoPage = UtilBean.showError(ctx, caw.toString());
              pw.close();
            }
          }
          catch (Throwable ex_inner)
          {
          }
          finally
          {
            out.println(gotoPage);
          }
        }
        finally
        {
          try
          {
            // Cleans up page database work, then ends the timer and writes the performance log in
            // a fresh transaction. A failure rolls this back and is logged, and cleanUp runs again
            // in every case.
            ctx.getDBContext().cleanUp();
          
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        }
        catch(Throwable ex)
        {
          ctx.getDBContext().rollback();
          ex.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
        }
        finally
        {
          ctx.getDBContext().cleanUp();
        }
          FuzaoThread.unregisterThread();
        }
      
      
  if(null == ctx 
     || null == ctx.getGUIContext() 
     || !ctx.getGUIContext().isJSPForwardSet())
  {    
    out.write("\n\n\n</html>\n");
  }
  else
  {
    
    // Builds a query string in HashMap iteration order, e.g. {a=1, b=2} gives "?a=1&b=2"; keys and
    // values are appended unencoded.
    StringBuffer paramString = new StringBuffer("");
    
    HashMap forwardParms = ctx.getGUIContext().getJSPForwardParams();
    
    if(null != forwardParms && forwardParms.size() > 0)
    {
      int index = 0;
      Iterator iter = forwardParms.entrySet().iterator();
      while(iter.hasNext())
      {
        Map.Entry entry = (Map.Entry) iter.next();
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();    
        if(0 == index)
        {
          paramString.append("?" + key + "=" + value + "");
        }
        else
        {
          paramString.append("&" + key + "=" + value + "");
        }
        
        index++;
      }
    }
    // Buffered page output is discarded so the forward target renders alone.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + paramString.toString());
  }
        }
        catch(Exception ex)
        {
          // Buffered output is dropped before the page context's error handling; Errors are
          // rethrown as is and other Throwables are wrapped.
          if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
          }
          if (pageContext != null) {
            pageContext.handlePageException(ex);
          }
        }
        catch(Error err)
        {
          throw err;
        }
        catch(Throwable t)
        {
          throw new ServletException(t);
        }
  finally {
     // Flushes remaining output before the page context is returned to the factory.
     if (out instanceof JspWriterImpl) {
         ((JspWriterImpl) out).flush();
     }
      if (factory != null) {
        factory.releasePageContext(pageContext);
      }
    }
  }
    
}
