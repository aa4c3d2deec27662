/*
 * Runs a trigger script from the document store for an HTTP request and, optionally, writes an
 * HTML report of the run. The service method first authorizes the caller. That is either a user
 * named in the request with a password, or the context stored in the session. It then loads the
 * script named by the "script" parameter and builds a context map from request metadata,
 * parameters, the body and any XML parsed from it. The script runs inside a database transaction
 * that is committed on success and rolled back on any throwable. Performance data is then dumped
 * in a second transaction.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptUtils;
import austin.jspTools.TableBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.AustinNode;
import austin.util.AustinReader;
import austin.util.AustinTokenizer;
import austin.util.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_docstore.interfaces.IDoc;

public class invoker extends HttpJspBase {

    /**
     * Logger for successful invocations; the perf-dump failure path logs to a separate
     * "jsp.footer" logger instead.
     */
    static Logger logger = Logger.getLogger("jsp.invoker");
    /**
     * Page identifier used both for the "__view" access checks and as the owner of every report
     * table.
     */
    static int subMenu = ResourceList.PAGE_OBJ_INVOKER;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/invoker.jsp#2 $";
    static final String cvsTagName = "$Name$";

    private boolean _jspx_inited = false;
    /**
     * Synchronized so concurrent first requests see a consistent flag; the method does no work
     * beyond setting it once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Joins the session (true), uses an 8192-byte buffer and autoflush, so the outer catch
            // can clear unflushed output before handling the exception.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n"); out.write("\n");
out.write("\n");
out.write("\n\n\n");
// Replaces the ISO-8859-1 content type set above with the configured charset; this takes effect
// only while the response is not yet committed.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n");


austin.context.AustinContext austinCtx = null;
      AustinContext ctx = null;


// Declared outside the inner try so the catch block can tell whether to wrap the exception table
// in the report's row tags.
boolean bUserOutput = false;

      try
      {

    // Paired with unregisterThread in the finally block, so registration is undone even when the
    // script throws.
    austin.util.FuzaoThread.registerJSP("invoker.jsp");
    request = new FuzaoRequest(request);

    // Default context; the invoking-user branch replaces it, while the session branch keeps it and
    // only changes its effective company.
    ctx = AustinContext.getInitializedContext("trigo", "Admin");

      // This handles "multipart/form-data" encodings.
      String cType = request.getContentType();
      boolean bMutipart = false;
      // The content-type match ignores case; a multipart request is wrapped, and the flag later
      // stores it under MULTI_REQUEST and skips reading the raw body.
      if ((null != cType) && (cType.toLowerCase().startsWith("multipart/form-data")))
      {
          String tmpDir = austin.util.Configuration.getValue("tmp_dir");
          request = new austin.util.MultipartRequest(request, ctx, tmpDir, true);
          bMutipart = true;
      }

      // checkString is given "true" as its fallback, so the report is produced whenever that
      // fallback applies, and is turned off only by another explicit value.
      bUserOutput = "true".equals(austin.util.StringUtils.checkString(request.getParameter("bUserOutput"), "true"));

      ((IUserData)ctx.getSecurityContext()).setCompanyId(1);
      String user = ((IUserData)ctx.getSecurityContext()).getUsername();
      String company = ((IUserData)ctx.getSecurityContext()).getCompanyCode();


      String pCompany  = austin.util.StringUtils.checkString(request.getParameter("company_code"), "");
      String invokingUser = austin.util.StringUtils.checkString(request.getParameter("invoking_user"), "");

     if ((null != invokingUser) && (!invokingUser.equals("")))
     {
         AustinTokenizer tokens = new AustinTokenizer(invokingUser, "/");
         // Only a value with exactly two "/"-separated tokens, e.g. "user/CO", overrides user and
         // company; any other value keeps the defaults read above but still goes through password
         // validation.
         if (tokens.countTokens() == 2)
         {
             user = tokens.nextToken();
             company = tokens.nextToken();
         }

         // The invoking user is logged in with its password, and needs the right to this page
         ctx = new AustinContext();
         ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).validate(user, austin.util.StringUtils.checkString(request.getParameter("password"), ""), company);
         // Rejects the request unless the credentials validate and the user holds the view right
         // for this page, formed as the page id plus "__view".
         if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()
             || !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
         {
             throw new AustinException("Not authorized to invoke scripts");
         }
     }
     else
     {
         // The caller is the user logged in to the session, with the right to this page
         AustinContext caller = (AustinContext) session.getAttribute("ctx");
         // A missing session context is rejected the same way as an invalid one, before any script
         // is loaded.
         if ((null == caller) || !((ISecurityAuthenticationHandler)caller.getSecurityContext()).isValid()
             || !((austin.security.interfaces.ISecurityAccessHandler)caller.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(caller.getPageId(subMenu) + "__view")))
         {
             throw new AustinException("Not authorized to invoke scripts");
         }
         // and may work on the company
         if (!(caller.isAustin() || pCompany.equals(((IUserData)caller.getSecurityContext()).getCompanyCode()))
             || !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).setEffCmpUsingCode(pCompany))
         {
             throw new AustinException(ctx.getMessage(ResourceList.SECURITY_ERROR_INVALID_COMPANY, new Object[] { pCompany}));
         }
     }

     String script = austin.util.StringUtils.checkString(request.getParameter("script"), "");
     // The script name is appended directly to the trigger-scripts directory, so an empty
     // parameter yields the directory path itself.
     String scriptPath = DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str + script;


     IDoc doc = ctx.getDocStoreMgr().get(scriptPath);
     Object sJspLike = doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db);

     // Only the exact string "true" enables JSP-like parsing; a missing attribute or any other
     // value means plain script mode.
     boolean jspLike = "true".equals(sJspLike);
     Script sdScript = Script.getScript(ctx, doc.getContentReader(), jspLike);

      HashMap scriptContext = new HashMap();


   // Connection metadata goes in first, so a request parameter with the same key (e.g. "scheme")
   // overwrites it in the loop below.
   scriptContext.put("remote_addr", request.getRemoteAddr());
   scriptContext.put("remote_host", request.getRemoteAddr());
   scriptContext.put("scheme",      request.getScheme());
   scriptContext.put("protocol",    request.getProtocol());
   scriptContext.put("is_secure",   new Boolean(request.isSecure()));

   // Gather parameters
      HashMap params = new HashMap();
      java.util.Enumeration names = request.getParameterNames();
      while (names.hasMoreElements())
      {
          String name = (String)names.nextElement();
          String[] arrayVals = request.getParameterValues(name);

          // One value stays a String, while repeated values such as ?a=1&a=2 become a map built
          // from the array; each entry is stored both in params and directly in the context.
          Object val = ((arrayVals.length == 1) ? arrayVals[0] : (Object)ScriptUtils.buildHashMapFromArray(arrayVals));
          params.put(name, val);
          scriptContext.put(name, val);
      }

      // These reserved entries are written after the parameters, so they win over any parameter
      // with the same key.
      scriptContext.put(ScriptContextEnum.HTTP_RESPONSE_ENUM.db, response);
      scriptContext.put(ScriptContextEnum.REQUEST_ENUM.db, params);
      scriptContext.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, request);

      // Add MultipartRequest onto context if required
      if (bMutipart)
      {
          scriptContext.put(ScriptContextEnum.MULTI_REQUEST_ENUM.db, request);
      }
      if (!bMutipart)
      {
          String data = "";
          // A zero or negative length (no body, or unknown length) leaves data empty; otherwise
          // every line gets "\n" appended, so CRLF becomes LF and a trailing newline is added.
          if (request.getContentLength() > 0)
          {
              AustinReader inData = new AustinReader(request.getInputStream());
              StringBuffer buf = new StringBuffer();
              String line = "";
              while (null != (line = inData.readLine()))
              {
                  buf.append(line);
                  buf.append("\n");
              }
              data = new String(buf);
          }
          // IN gets its own reader over the captured text, and the XML parse uses another, so both
          // start at the first character.
          scriptContext.put(ScriptContextEnum.IN_ENUM.db, new BufferedReader(new StringReader(data)));
          try
          {
              // Parse failures are only printed, so a non-XML body simply leaves XML_ROOT unset
              // and the script still runs.
              org.w3c.dom.Document doc1 =
                  austin.util.XMLUtils.read( new BufferedReader(new StringReader(data)),
                            false, true);
              if (doc1 != null)
              {
                  AustinNode inputXML = new AustinNode(doc1.getDocumentElement());
                  scriptContext.put(ScriptContextEnum.XML_ROOT_ENUM.db, inputXML);
              }
          }
          catch (Throwable t)
          {
               t.printStackTrace();
          }
      }

      java.io.StringWriter sw = null;
      // With the report on, the script writes into a buffer shown later as "Script Output";
      // otherwise it writes straight into the page's response writer.
      if (bUserOutput)
        {
            sw = new java.io.StringWriter();
            scriptContext.put(ScriptContextEnum.OUT_ENUM.db, sw);
        }
    else
    {
        scriptContext.put(ScriptContextEnum.OUT_ENUM.db, out);
    }

    ctx.getPerfLog().begin("Page::Header::Invoker");
    // Commit is reached only if run returns normally; a throwable skips it and the catch block
    // rolls back instead.
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().beginIteration("INVOKER_SCRIPT::" + scriptPath);
    sdScript.run(ctx, scriptPath, scriptContext);
    ctx.getPerfLog().endIteration("INVOKER_SCRIPT::" + scriptPath);
    ctx.getDBContext().commit();
    ctx.getPerfLog().end("Page::Header::Invoker");


          // Prefers the invoking-user parameter and falls back to the container's remote user,
          // then to "Remote User" if both are absent.
          String sddefaultUser = austin.util.StringUtils.checkString(invokingUser, request.getRemoteUser());
          String sdUser = (sddefaultUser != null) ? sddefaultUser : "Remote User";
          String sdExecutor = sdUser + "@" + request.getRemoteHost() + ":" + request.getRemoteAddr();
          String sdTimeStamp = (new java.util.Date()) + "";
          String sdResult = ("The trigger script (" + scriptPath + ") was invoked by user (" + sdExecutor + ") at : " + sdTimeStamp);
          logger.info(sdResult);
          // Logging and enqueuing happen only after a successful commit, so failed runs produce no
          // invocation event.
          Enqueue.enQueueTriggerScriptInvoked(ctx, sdResult, sdExecutor, scriptPath, sdTimeStamp, null);

        if (bUserOutput)
        {

out.write("\n<html>\n<body>\n<table border=0 with=\"100%\">\n<tr>\n<td>\n");

                austin.jspTools.TableBean table = null;

                table = new TableBean(null, ctx, subMenu, "Client", 2, null, null, "width=\"100%\"");

                table.addRow(new String[] { "Remote Addr", request.getRemoteAddr() });

                table.addRow(new String[] { "Remote Host", request.getRemoteHost() });

                out.println(table.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");


                table = new TableBean(null, ctx, subMenu, "Server", 2, null, null, "width=\"100%\"");

                table.addRow(new String[] { "Server Name", request.getServerName() });

                table.addRow(new String[] { "Server Port", "" + request.getServerPort() });

                out.println(table.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");


                table = new TableBean(null, ctx, subMenu, "Request", 2, null, null, "width=\"100%\"");

                table.addRow(new String[] { "Protocol", request.getProtocol()});

                table.addRow(new String[] { "Scheme", request.getScheme()});

                table.addRow(new String[] { "IsSecure", "" + request.isSecure()});

                out.println(table.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");


                table = new TableBean(null, ctx, subMenu, "Parameters", 2, null, null, "width=\"100%\"");

                // The report shows only the first value of each parameter, unlike the context map,
                // which keeps repeated values as a map.
                names = request.getParameterNames();
                while (names.hasMoreElements())
                {
                    String name = (String)names.nextElement();
                    table.addRow(new String[] { name, request.getParameter(name) });
                }

                out.println(table.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n<tr>\n<td>\n");


        table = new TableBean(null, ctx, subMenu, "Script Context", 2, null, null, "width=\"100%\"");

        Object key = null;

        // HashMap iteration order is unspecified, so rows appear in no fixed order; each value is
        // rendered via string concatenation, giving "null" for null entries.
        for (Iterator itr = scriptContext.keySet().iterator(); itr.hasNext();)
        {
            key =  itr.next();

            table.addRow(new String[] { key + "", scriptContext.get(key) + "" });
        }

        out.println(table.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n\n");

        table = new TableBean(null, ctx, subMenu, "Script Output", 1, null, null, "width=\"100%\"");

        // sw is set whenever bUserOutput is true, which is the only way this branch is reached.
        table.addRow(new String[]{sw.toString()});

        out.println(table.displayTable());

out.write("\n</td>\n</tr>\n");

        }
    }
    catch(Throwable th)
    {
        if (bUserOutput)
        {

out.write("\n<tr>\n<td>\n");

        }
    // The exception table is written whenever a context exists, even when the report is off and no
    // surrounding HTML was emitted.
    if (null != ctx)
    {
       TableBean table = new TableBean(null, ctx, subMenu, "Exception", 1, null, null, "width=\"100%\"");

        table.addRow(new String[]{th + ""});

         out.println(table.displayTable());
    }

      if (bUserOutput)
      {


out.write("\n</td>\n</tr>\n");


        }

    th.printStackTrace();
    // Undoes whatever the script changed in the transaction opened before it ran.
    if (null != ctx)
    {
        ctx.getDBContext().rollback();
    }
    }
    finally
    {
        // Runs on both success and failure, after the catch has already printed and rolled back.
        austin.util.FuzaoThread.unregisterThread();
    }

      if (bUserOutput)
      {


out.write("\n</td>\n</tr>\n</body>\n</html>\n");


        }

    // Flushes performance data in a fresh transaction after cleanUp, separate from the script's
    // own transaction.
    try
    {
    System.out.println(" -- 1 -- [invoker.jsp]  ");
       ctx.getDBContext().cleanUp();
       ctx.getDBContext().useTransaction();
       ctx.getPerfLog().dump();
       ctx.getDBContext().commit();
    }
    catch (Throwable t)
    {
       // A failure while dumping is rolled back and logged; it does not reach the outer exception
       // handler.
       ctx.getDBContext().rollback();
       t.printStackTrace();
       Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
       // Releases database resources whether the dump committed or rolled back.
       ctx.getDBContext().cleanUp();
    }

out.write("\n");
      }
      catch (Exception e) {
        // Discards unflushed buffered output before the page context renders the exception; Errors
        // are rethrown as-is and other throwables are wrapped in ServletException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
      }
      catch (Error e) {
        throw e;
      }
      catch (Throwable t) {
        throw new ServletException(t);
      }
      finally {
        // Flushes the writer and returns the page context to the factory on every exit path.
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl)out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
}
