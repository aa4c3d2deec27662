/*
 * Renders a preview of the entry held in the session by running a doc-store script whose name is
 * also held in the session; this is a compiled JSP servlet. Each request fetches or creates the
 * session's AustinContext and sends an unauthenticated user to the login page. Otherwise it starts
 * a perf log, checks page access, builds the script's variable map and runs the script against the
 * page writer. Failures in the page body become inline errors or a redirect script. A finally
 * block then closes the perf log, commits or rolls back the DB context and unregisters the thread,
 * and any forward URL set on the GUI context is followed last.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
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

import trigo_content.common.Item;
import trigo_content.common.ItemSet;
import trigo_content.interfaces.ICatalog;

import trigo_docstore.interfaces.IDoc;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.ITrigoObject;

public class entry_preview extends HttpJspBase
    {
        /**
         * Page id used to build the page URL for thread registration and perf-log labels, to look
         * up the page id for the "__view" access check, and to set the current sub menu.
         */
        static int subMenu = ResourceList.PAGE_OBJ_ENTRY_PREVIEW;
        static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_element/jsp/entry_preview.jsp#1 $";
        static final String cvsTagName = "$Name:  $";
        /**
         * Set once by _jspx_init, which is synchronized so concurrent first requests flip it only
         * once; nothing else is initialized.
         */
        private boolean _jspx_inited = false;

        public final synchronized void _jspx_init() throws JasperException {
            if (!_jspx_inited) {
                _jspx_inited = true;
            }
        }

        public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

            JspFactory _jspxFactory = null;
            PageContext pageContext = null;
            HttpSession session = null;
            JspWriter out = null;


            try {
                _jspx_init();
                _jspxFactory = JspFactory.getDefaultFactory();
                response.setContentType("text/html;charset=ISO-8859-1");
                // The 8192-char buffer with autoflush means nothing reaches the client until it
                // fills, which lets the later setContentType, setHeader and out.clear calls still
                // take effect before a forward.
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
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n\n");
                out.write("\n");
                out.write("\n\n\n");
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

                // The three headers together stop browsers and proxies from caching the preview,
                // so each view reruns the script.
                response.setHeader("Pragma", "no-cache");  
                response.setHeader("Expires", "-1");  
                response.setHeader("Cache-Control", "no-cache"); 

                out.write("\n\n");
                out.write("\n\n");

                // Replaces the ISO-8859-1 content type set above; this works because the buffered
                // output has not been committed yet.
                response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

                out.write("\n");
	
 	AustinContext ctx = null;
        // Locking on the session keeps two concurrent requests from the same session from each
        // creating and storing a separate context; the second finds the first one's bean.
        synchronized(session) {
              if ((ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null) {	
                        try {
                                ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                        }
                        catch (Exception e) {
                                throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
                        }
                        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }}

                out.write("\n");
 
        if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
       		// The requested URI is validated and saved as the forward target, so the login page
       		// can return the user here after sign-in.
       		HttpServletRequest req = new FuzaoRequest(request);
		String uri = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
	        ctx.getGUIContext().setJSPForwardURL(uri);

                out.write("\n");
 // The buffer holds only whitespace at this point and must be emptied, because forward requires
 // uncommitted, unwritten output.
 out.clear();
     pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
     return;
       	}
       			else{

		try {
                        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                        new FuzaoRequest(request);
                        ctx.getPerfLog().reset();
                        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

       				// No-privilege and sign-out pages count as authorized without a check; any
       				// other page needs view access on its page id plus "__view".
       				boolean pageAuthorized = 
       						subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
       						subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
       						((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

       				boolean pageAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
       				
       				// && binds tighter than ||, so an Austin-only page invalidates the context for
       				// a non-Austin user even when access was granted. The listed pages are exempt
       				// only from the access failure.
       				if ( !pageAuthorized && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu !=  ResourceList.PAGE_OBJ_RENDERER && subMenu !=  ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT	|| pageAustinOnly) {
       					// indexOf returns 0 only when the id starts with "HELP_"; for example
       					// "HELP_X" gives 0, so help pages never invalidate the context.
       					if(ctx.getPageId(subMenu).indexOf("HELP_") != 0) { 
                                            ctx.setValid(false);
       					}
       				} 

                                ctx.getGUIContext().setCurrentSubMenu(subMenu);

       				ctx.getCompanyId();
      				

                out.write("\n\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n\n");

	DirectoriesEnum scriptsDirEnum = DirectoriesEnum.ENTRY_PREVIEW_SCRIPTS_DIR_ENUM;
	IEntry entry = (IEntry) ( ctx.getSessionContext().getFromSession(SessionBeanEnum.ENTRY_ENUM.db) );
	String scriptStr = (String) ctx.getSessionContext().getFromSession(SessionBeanEnum.SCRIPT_ENUM.db);
	IContainer container = entry != null ? entry.getContainer() : null;
	String scriptzFile = null;
	// scriptzFile stays null when the script name or container is missing, which sends the page to
	// the error message below. Container type numbers 0 and 1 map to the same directory, and any
	// other number throws.
	if(scriptStr != null && container != null){
		switch(((austin.enum_.Enum) container.getContainerType()).num){
			case 0: // catalog
					scriptzFile = DirectoriesEnum.ENTRY_PREVIEW_SCRIPTS_DIR_ENUM.str + scriptStr;
			break;
			case 1: // category
					scriptzFile = DirectoriesEnum.ENTRY_PREVIEW_SCRIPTS_DIR_ENUM.str + scriptStr;
			break;
			default:
				throw new AustinException("Unknown Container Type");
		}
	}

	if (entry == null || scriptzFile == null ){
                  out.println(UtilBean.showError(ctx, "Required information is not available to render a preview of the Item/Category"));
	}
	else {
		try {
			IDoc scriptToRun = ctx.getDocStoreMgr().get(scriptzFile);
			if(scriptToRun != null){
				// A missing attribute compares as not equal to "true", so the script is then
				// parsed as plain script rather than JSP-like.
				boolean isJSPLike = "true".equals(scriptToRun.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(ctx)));
				Script program = Script.getScript(ctx, scriptToRun.getContentReader(), isJSPLike);
				if (program != null){
					// The map names the variables the script can use: the context, error and
					// warning writers, the entry under both its own script-context key and the
					// current-entry key, and an autoflushing writer over the page output.
					HashMap scriptMap = new HashMap();
					scriptMap.put(ScriptContextEnum.CTX_ENUM.db, ctx);
					scriptMap.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
					scriptMap.put(ScriptContextEnum.WRN_ENUM.db, Const.SYSTEM_ERR_PW);
					scriptMap.put(((austin.enum_.Enum) ((ITrigoObject) entry).getScriptContextType()).db, entry);
					scriptMap.put(ScriptContextEnum.CURRENT_ENTRY_ENUM.db, entry);
					scriptMap.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(out, true)); 

					// Case 0 wraps the entry as a one-item ItemSet for its catalog and then falls
					// through into case 1's break, so neither known type throws here.
					switch(((austin.enum_.Enum) container.getContainerType()).num){
						case 0: // catalog
									ItemSet itemSet = new ItemSet(ctx,(ICatalog)container, new Item[] {(Item)entry}, true);
									scriptMap.put(ScriptContextEnum.ITEMS_ENUM.db, new ItemSet[] {itemSet});
						case 1: // category
								break;
						default:
							throw new AustinException("Unknown Container Type");
					}
					program.run(ctx,"Entry Preview Script", scriptMap);	
				}
			}
		}catch (Exception excep) {
	                  out.println(UtilBean.showError(ctx, "Error in rendering a preview of the Item/Category",excep ));
		}
	}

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
	} 	
	catch( Throwable t ) {
		// By default the client gets a script that sends the top window to the static error page
		// instead of the partial preview.
		String errorScript = "<script language=\"JavaScript\">\n" 
       			   + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
       			   + "</script>\n" ;
	       	try {
	       		if(!(t instanceof AustinException)) {
	       			Logger.getLogger("jsp.footer").error("Not an AustinException", t);
	       		}
			
	       		// The key defaults to "", so the stack trace replaces the redirect only when
	       		// exception_visible is explicitly "true" and the user is Austin.
	       		if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()){
	       			CharArrayWriter cw = new CharArrayWriter(1000);
	       			PrintWriter pw = new PrintWriter(cw);
	       			t.printStackTrace(pw);
	       			errorScript = UtilBean.showError(ctx, cw.toString());
	       			pw.close();
	       		}
	       	} catch (Throwable tThrowable) {
	       	} finally {
	       		// Runs even if logging or formatting failed, so the client always gets either the
	       		// redirect script or the trace.
	       		out.println(errorScript);
	       	}

       	} // END TRY...CATCH
	finally{
                        // The perf log is ended and dumped inside a transaction begun by
                        // useTransaction and then committed. Any failure rolls it back, and
                        // cleanUp runs in every case so the next request starts with a clear DB
                        // context.
                        try{
       				ctx.getDBContext().cleanUp();
       				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
       				ctx.getDBContext().useTransaction();
       				ctx.getPerfLog().dump();
       				ctx.getDBContext().commit();
                        } catch(Throwable f) {
                                ctx.getDBContext().rollback();
       				f.printStackTrace();
                                Logger.getLogger("jsp.footer").error("Performance: rollback", f);
                        } finally {
       				ctx.getDBContext().cleanUp();
       			}

       			// Pairs with registerJSP at the start of the page body.
       			FuzaoThread.unregisterThread();
             		}

       		}

	/** -------------------------------------- */
	/** -------- FORWARD REQUEST ------------ */
	/** -------------------------------------- */
	if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()){

                // With no forward pending, the page ends here and the rendered preview is sent as
                // is.
                out.write("\n");
                out.write("\n");
                out.write("\n");
return;
	}
	else{
                        // Builds the query string with "?" before the first pair and "&" before
                        // the rest. For example, params a=1 and b=2 give "?a=1&b=2", in the
                        // HashMap's iteration order.
                        StringBuffer queryString = new StringBuffer("");
        		HashMap gsParams = ctx.getGUIContext().getJSPForwardParams();
        		if(null != gsParams && gsParams.size() > 0){
        			int idx = 0;
        			Iterator keys = gsParams.entrySet().iterator();
        			while(keys.hasNext()){
        				Map.Entry entry = (Map.Entry)keys.next();
        				String key = (String) entry.getKey();
        				String val = (String) entry.getValue();
        				if(idx == 0){
                                                queryString.append("?" +  key + "=" + val +  "");
        				}else{
                                                queryString.append("&" +  key + "=" + val +  "");
      				}
        				idx ++;
        			}
        		}
        	
     out.clear();
     pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + queryString.toString());
        }

                return;
            } catch (Exception t) {
                // Discards partial output before the container renders its error page; an
                // unbuffered writer has nothing to clear.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new ServletException(t);
            } finally {
                // Flushes whatever remains in the buffer and returns the page context to the
                // factory, including on errors.
                if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
