/*
 * Renders an HTML attribute search form for a data entry view and, when the form posts back with
 * doit=search, queries the view's nodes and lists the matching attributes in a sortable table. A
 * session-scoped AustinContext holds the security, locale, GUI, performance log and database state
 * used throughout the request. Control first checks authentication and forwards to the login page
 * if it fails. Otherwise it registers the thread, starts the performance log and checks page
 * access, then renders the page. A finally block always cleans up the database context, commits
 * the performance log and unregisters the thread, after which a pending JSP forward stored in the
 * context, if any, is followed.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.error.AustinException;
import austin.jspTools.TableBean;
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

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
* Attribute search form for a data entry view
*/

public class data_entry_view_search extends HttpJspBase {

    /**
     * Page key in ResourceList; it drives the page URL, page id, title, access checks, thread
     * registration and performance statistics used below.
     */
    static int  subMenu = ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH;

    /**
     * Writes the whole response from one buffered JspWriter, which lets out.clear() drop the
     * written text before a forward as long as nothing has been flushed.
     */
    public  void _jspService( HttpServletRequest  request,
            HttpServletResponse response )

        throws IOException, ServletException

        {
            // All four start as null so the outer catch and finally can tell how far setup got
            // before a failure.
            JspFactory _jspFactory = null;
            PageContext    pageContext = null;
            HttpSession        session = null;
            JspWriter          out = null;
            
            try {
                // Only sets the _jspx_inited flag; it has no other effect on the request.
                _jspx_init();
                _jspFactory = JspFactory.getDefaultFactory();

                response.setContentType("text/html;charset=ISO-8859-1");
                // Arguments are no error page, a session, an 8192-byte buffer and autoflush; the
                // buffer is what allows the later out.clear() calls before forwarding.
                pageContext = _jspFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
                // Both return values are discarded.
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
                // No-cache headers for HTTP 1.0 and 1.1 clients, so a repeated search always
                // reaches the server instead of showing cached results.
                response.setHeader("Pragma","no-cache"); //HTTP 1.0
                response.setHeader("Expires","-1");
                response.setHeader("Cache-Control","no-cache"); //HTTP 1.1
                out.write("\n\n");
                out.write("\n\n");
                // Replaces the content type set earlier with the configured charset, which is also
                // echoed in the meta tag below.
                response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
                out.write("\n");
                AustinContext ctx=null;
                // Locking the session keeps two concurrent requests from the same user from each
                // creating a context and one overwriting the other.
                synchronized (session) {
                    ctx=(austin.context.AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
                    if (ctx == null) {
                        try {
                            ctx=(austin.context.AustinContext)java.beans.Beans.instantiate(getClass().getClassLoader(),"austin.context.AustinContext");
                        }catch (Exception exc) {
                            // A context that cannot be built makes the whole page fail, because
                            // every later step depends on it.
                            throw new ServletException(" Cannot create bean of class austin.context.AustinContext",exc);
                        }
                        // Stored in session scope so later requests from this session reuse the
                        // same context and its state.
                        pageContext.setAttribute("ctx",ctx, PageContext.SESSION_SCOPE);
                    }
                }
                out.write("\n");


                //////////////////////////////////////////////////////////
                // Check for authentication
                if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
                {
                    // Reached only when the security context reports the session as not
                    // authenticated.
                    FuzaoRequest  rq = new FuzaoRequest( request );
                    // Save the page the user is trying to go to in ctx
                    String gotoURL = ctx.getGUIContext().validateGotoURL( rq.getRequestURI() );
                    // Remembers the requested URI (after validation) so the login flow can return
                    // the user to this page.
                    ctx.getGUIContext().setJSPForwardURL( gotoURL );

                    // Forward page
                    out.write("\n");
                    // Drops the buffered newlines, since a forward cannot follow output already
                    // sent to the client.
                    out.clear();
                    pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) );

                    // Returning here skips the inner try, so no thread registration, performance
                    // log or database cleanup happens for an unauthenticated request.
                    return; // cut out now
                }

                //////////////////////////////////////////////////////////

                try
                {
                    // Paired with FuzaoThread.unregisterThread in the finally block below, which
                    // runs on both the success and the error path.
                    FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );

                    FuzaoRequest rq = new FuzaoRequest( request );

                    // The log is reset and then opened under a "Page::" label built from the page
                    // URL; the finally block closes it with the same label and dumps it.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin( "Page::"+ctx.getPageURL( subMenu ) );

                    ///////////////////////////////////////////
                    // Check for access permissions

                    // Some pages (no privileges, sign out, etc.) need no check
                    boolean accessDenied =
                        subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId(
                        ctx.getPageId( subMenu ) + "__view" ) ) &&
                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

                    boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag( subMenu ) &&
                    !ctx.isAustin();

                    // A page is denied if it lacks view access or is restricted to Austin users
                    // while the user is not. Because of short-circuit evaluation, hasAccess is
                    // asked only when the page is neither the no-privilege nor the sign-out page,
                    // and pages such as the renderer are exempt whatever hasAccess returns. Page
                    // ids starting with "HELP_" (indexOf equal to 0) are never marked invalid.
                    if ( (accessDenied || austinOnlyDenied) && 
                            (ctx.getPageId( subMenu )).indexOf("HELP_") != 0 )
                    {
                        // Only flags the context as invalid; rendering below still continues in
                        // this method.
                        ctx.setValid(false);
                    }

                    ///////////////////////////////////////////

                    // Set the current page
                    ctx.getGUIContext().setCurrentSubMenu( subMenu );

                    //////////////////////////////////////////////////////////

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
                    // Client-side start time, read again by the script at the end of the page to
                    // report client render time.
                    out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");

                    // Server timing starts here and is read after at.stop() at the end of the
                    // page.
                    AustinTimer at = new AustinTimer();

                    //////////////////////////////////////////////////////////
                    // Change the language of the locale to the one
                    // selected by the user
                    if ( null != rq.getParameter( "language" ) )
                    {
                        // The value is split on underscores into language, country and variant.
                        // For example, "fr_CA" gives language fr, country CA and an empty variant,
                        // and "de" gives only a language. Tokens after the third are ignored.
                        String lang = rq.getParameter( "language" );
                        String country = "";
                        String language = "";
                        String variant = "";
                        StringTokenizer st = new StringTokenizer( lang, "_" );

                        if ( st.hasMoreTokens() )
                        {
                            language = st.nextToken();
                            if ( st.hasMoreTokens() )
                            {
                                country = st.nextToken();
                                if ( st.hasMoreTokens() )
                                {
                                    variant = st.nextToken();
                                }
                            }
                        }

                        ctx.getLocaleContext().setLocale( new Locale( language,
                                country,
                                variant ) );
                    }
                    //////////////////////////////////////////////////////////

                    out.write("\n\n<html>\n<head>\n<title>");
                    out.print(Tools.displayTitle( ctx, subMenu ));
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
                    
                    out.write("\n\n");
                    // A missing or non-numeric viewId throws here; the inner catch then writes the
                    // error script instead of the form.
                    int viewId = Integer.parseInt(rq.getParameter( "viewId" ) );
                    String containerType = rq.getParameter( "containerType" );
                    // Absent on first load; the hidden field written below sets it to "search" on
                    // every later submit.
                    String doit = rq.getParameter( "doit" );
                    String searchStr = StringUtils.checkString( rq.getParameter( "searchStr" ), "" );
                    
                    // The form posts to the #results anchor, so after a search the browser scrolls
                    // to the result table written further down.
                    out.write("\n\n<script>\n\n    window.onload= function() {document.getElementById('searchStr').focus();}\nfunction focusOnAttrInTab(tabName, attrPath)\n{\nvar opener = dialogArguments['opener'];\nalert (' tis ' + opener.name);\n\n\nfor (var xx in opener.g_tabs)\n{\n    alert (' is ' + xx);\n}\nvar handler = opener.g_tabs[tabName];\nalert (' handler ' + handler);\nhandler();\n}\n\nfunction search(value)\n{\n}\n</script>\n\n<form name='reload_table_form' method='post' action=\"#results\">\n<table width=\"100%\">\n    <tr><td>\n    ");

                    // Wraps the search input in a framed table with no column headers; the results
                    // table further down is a separate TableBean.
                    TableBean table = new TableBean(
                            rq,
                            ctx,
                            subMenu,
                            "Attribute Search",
                            3,
                            null, null);
                    
                    // The hidden fields carry doit, viewId and containerType through the post, so
                    // the next request searches the same view.
                    out.write("\n\n\n\n<input type=hidden name=doit value=search>\n<input type=hidden name=viewId value=");
                    out.print(viewId);
                    out.write(">\n<input type=hidden name=containerType value='");
                    // containerType is echoed into an HTML attribute, so it is escaped first.
                    out.print(StringUtils.escapeForHTML( StringUtils.checkString( containerType, "" ) ));
                    out.write("'>\n");
                    
                    // Single row holding the text box, prefilled with the escaped previous search
                    // string, and an image link that submits the form.
                    table.addRow(new String[] {
                            new StringBuffer()
                            .append("\n<table><tr><td>Enter the name of the attribute you want to find (without it's spec name)</td></tr>\n<tr><td><table cellpadding=0 cellspacing=0>\n<tr>\n<td><input class='form' id= 'searchStr' name='searchStr' value='")
                            .append(StringUtils.escapeForHTML( searchStr ))
                            .append("' type='text'>&nbsp;</td>")
                            .append("\n<td align='left' valign='middle' width='10' nowrap>")
                            .append("\n<a onclick='document.reload_table_form.submit();'><img border=0 alt='Search' style='cursor:hand' src='/locales/en_US/images/newlook/search.png'></a>")
                            .append("\n</td>")
                            .append("\n</tr>")
                            .append("\n</table></td></tr></table>")
                            .toString()
                            });
                    
                    out.println( table.displayTable() );

                    
                    out.write("\n\n<p>\n\n");
                    // The constant comes first, so a missing doit on first load is simply false
                    // and only the form is shown.
                    if ( "search".equals( doit )) 
                    {
                        // need to search this report if it's for a catalog or for a category
                        austin.enum_.Enum enumView = 
                            (ContainerTypeEnum.getEnumFromDbName(containerType) == ContainerTypeEnum.CATALOG_ENUM) 
                            ? CatalogViewEnum.ITEM_EDIT_ENUM
                            : CatalogViewEnum.CATEGORY_EDIT_ENUM; 
                        // Each result row is read as tab name, spec name and descriptive path, in
                        // columns 0 to 2; the search string is escaped for SQL search before the
                        // query runs.
                        String[][] results = (String[][])QueryExec.viewNodeSearchQ( ctx, viewId, enumView.num, StringUtils.escapeSqlSearch( searchStr )).execute(); 
                        
                        // display the results in a table
                        String title = "Attribute Search Results";
                        // For example, 4 rows give the title "Attribute Search Results (Found 4
                        // matches)"; with zero rows the plain title stays and the empty-table
                        // message is shown instead.
                        if ( results.length > 0 ) {
                            title += " (Found " + results.length + " matches)";
                        }
                        TableBean tb = new TableBean(  rq,
                                ctx,
                                subMenu,
                                title,
                                3,
                                new String[] {
                                    "Tab",
                                    "Spec", 
                                    "Attribute", 
                                },
                                null
                        );
                        // All three columns are sortable; the sort order and column are posted
                        // back through the hidden fields written after the table.
                        tb.setSortColumns( new boolean [] { true, true, true } );
                        tb.setMsgIfEmpty( "<b>No attributes found</b>" );
                        
                        for ( int i=0; i<results.length; i++ ) {
                            String tabName= results[i][0];
                            String specName = results[i][1];
                            String descriptivePath = results[i][2];
                            // For example, descriptive path "Main/Details" and spec "Color" give
                            // "Main/Details/Color", which is passed to the client script.
                            String attributePath = descriptivePath + "/"+specName;
                            
                            // Values going into the JavaScript call are JS-escaped, while the
                            // visible link text is HTML-escaped, because each lands in a different
                            // context.
                            String link = new StringBuffer()
                                    .append("<a href=\"javascript:focusOnAttrInTab('")
                                    .append(StringUtils.escapeForJS( tabName ))
                                    .append("', '")
                                    .append(StringUtils.escapeForJS( attributePath ))
                                    .append("')\">")
                                    .append( StringUtils.escapeForHTML( specName ) )
                                    .append("</a>")
                                    .toString();
                            
                            // Columns are the tab name, the descriptive path, and the spec-name
                            // link built above.
                            tb.addRow( new String[] {
                                    StringUtils.escapeForHTML( tabName ),
                                    StringUtils.escapeForHTML( descriptivePath ),
                                    link } );
                            
                            }
                        // Target of the form's #results action.
                        out.println("<a name='results'>");
                        out.println( tb.displayTable() );
                        
                        // Sort order and sort column come from the table bean, so re-submitting
                        // the form keeps the user's sorting; the start row is sent empty.
                        out.write("\n<input type=hidden name='table_sort_order' value='");
                        out.print(tb.getSortOrder());
                        out.write("'>\n<input type=hidden name='table_sort_column' value='");
                        out.print(tb.getSortColumn());
                        out.write("'>\n<input type=hidden name='table_start_at_row' value=''>\n");
                    }
                    
                    
                    out.write("\n</td></tr></table>\n</form>\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n");

                    // Client time is measured from initialTime, which was set near the top of the
                    // page.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                    try
                    {
                        // Server time is written into the page script and added to the per-page
                        // statistics. Any failure here is only printed, so timing problems never
                        // replace the rendered page.
                        at.stop();
                        out.println("sPerformance += \"[Server (ms): " +  at.getDiff() + "]\";");
                        AustinPerformance.update( subMenu, at.getDiff() );
                    }
                    catch ( Throwable t )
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
                catch ( Throwable t )
                {
                    // The default error output is a script that sends the top window to the static
                    // error page.
                    String errScript = new StringBuffer( "<script language=\"JavaScript\">\n" )
                        .append( "top.document.location.href = \"" )
                        .append( Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) )
                        .append( "\"\n" )
                        .append( "</script>\n" )
                        .toString();

                    try
                    {
                        // Non-AustinException failures are logged with their stack trace;
                        // AustinException is not logged here.
                        if ( !(t instanceof AustinException) )
                        {
                            Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", t );
                        }

                        // The stack trace replaces the redirect only when the "exception_visible"
                        // setting is exactly "true" and the user is an Austin user.
                        if ( "true".equals( Configuration.getValue( "exception_visible", "" )) &&
                                ctx.isAustin() )
                        {
                            CharArrayWriter exceptionOut = new CharArrayWriter( 1000 );
                            PrintWriter pw = new PrintWriter(exceptionOut);
                            t.printStackTrace(pw);
                            errScript = UtilBean.showError( ctx, exceptionOut.toString() );
                            pw.close();
                        }
                    }
                    catch ( Throwable ignored ) {}
                    finally
                    {
                        // Runs even if logging or building the trace failed, so the browser always
                        // gets some error output.
                        out.println(errScript);
                    }
                }
                finally
                {
                    try
                    {
                        // First releases whatever the page used, then closes the performance log,
                        // opens a transaction, writes the log into it and commits. If any step
                        // fails the transaction is rolled back, and cleanUp runs again in either
                        // case.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end( "Page::"+ctx.getPageURL( subMenu ) );
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch ( Throwable t )
                    {
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        Logger.getLogger( "jsp.footer" ).error( "Performance: rollback", t );
                    }
                    finally
                    {
                        ctx.getDBContext().cleanUp();
                    }
                    // Runs after database cleanup whether the page succeeded or failed, ending the
                    // registration made at the start.
                    FuzaoThread.unregisterThread();
                }

                //////////////////////////////////////////////////////////////////
                // If a JSP forward after transaction, then do it
                if ( null == ctx || null == ctx.getGUIContext() ||
                        !ctx.getGUIContext().isJSPForwardSet() )
                {
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    return;
                }

                StringBuffer params = new StringBuffer( "" );

                // Builds a query string from the forward parameters, with "?" before the first
                // pair and "&" before each later one. For example, a map {a=1, b=2} yields
                // "?a=1&b=2", in the map's iteration order. Keys and values are appended as they
                // are.
                HashMap fwParams = ctx.getGUIContext().getJSPForwardParams();

                if ( null != fwParams &&
                        fwParams.size()>0 )
                {
                    int j = 0;
                    Iterator i = fwParams.entrySet().iterator();
                    while ( i.hasNext() )
                    {
                        Map.Entry entry = (Map.Entry) i.next();
                        String key = (String) entry.getKey();

                        String value = (String) entry.getValue();

                        if ( j == 0 )
                        {
                            params.append( new StringBuffer( "?" )
                                .append( key )
                                .append( "=" )
                                .append( value )
                                .append( "" )
                                .toString() );
                        }
                        else
                        {
                            params.append( new StringBuffer( "&" )
                                .append( key )
                                .append( "=" )
                                .append( value )
                                .append( "" )
                                .toString() );
                        }

                        j++;
                    }
                }
                // The page output is discarded so the forwarded page's response replaces it.
                out.clear();
                pageContext.forward( new StringBuffer().append( ctx.getGUIContext().getJSPForwardURL() )
                    .append( params.toString() )
                    .toString() );
            }
            catch (Exception ex) {
                // Unhandled exceptions clear any buffered output and go to the container's page
                // exception handling; Errors are rethrown, and other throwables are wrapped in
                // ServletException.
                try {
                    if(out!=null && out.getBufferSize()!=0)out.clearBuffer();
                    if(pageContext!=null)pageContext.handlePageException(ex);
                }catch(Exception e){throw e;}
                catch(Error e){throw e;}
                catch(Throwable e){throw new ServletException(e);}
            }catch(Error ex){throw ex;}
            catch(Throwable ex){throw new ServletException(ex);}
            finally {
                // Flushes the remaining buffered output and always returns the page context to the
                // factory.
                if( out instanceof org.apache.jasper.runtime.JspWriterImpl ) ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
                if(_jspFactory!=null)_jspFactory.releasePageContext(pageContext);
            }
        }
    /**
     * Synchronized so concurrent requests see a consistent flag; it only switches the flag from
     * false to true once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        boolean b = _jspx_inited;
        if( !b ) _jspx_inited=true;
    }
    private boolean _jspx_inited=false;



}
