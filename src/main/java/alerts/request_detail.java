/*
 * Serves an HTML page that shows one approval request and lets the signed-in user cancel, approve
 * or reject it. _jspService runs once per HTTP request. It gets or creates the session's
 * AustinContext, sends users who are not logged in to the login page and checks page access. It
 * then writes the header, the menu path and the session-timeout script, and dispatches on the
 * posted doit value. A get_by_id post runs getRequest, which loads the record into the context's
 * local store under REQUEST_OBJ; approve, reject and cancel posts run changeRequestStatus, which
 * reads that stored record and updates it in one transaction. displayDetails then renders the
 * stored record with buttons that repost the form, and the finally blocks clean up the database
 * context and dump the performance log.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.RequestTypeEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.per.modules.ApprovalModule;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.Aggregation;
import trigo_connectivity.common.DbToMkt;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Holds no per-user state in fields. The static subMenu page id drives the URL, title, access
 * check, menu path and activity logging, and per-user state lives in the session AustinContext.
 */
public class request_detail extends HttpJspBase
{
    /**
    * Set according to austin.locale.ResourceList.java
    */
    static int subMenu = ResourceList.PAGE_OBJ_REQUEST_DETAIL;


    /**
    * CVS version of this file.
    */
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/request_detail.jsp#1 $";


    /**
    * CVS tag of this file.
    */
    static final String cvsTagName = "$Name:  $";


    // Constants
    private static final String REQUEST_OBJ      = "request_obj";
    /**
     * Local-context key under which getRequest stores the BackLink; displayDetails reads it back
     * to add a back button.
     */
    private static final String BACKLINKS        = "backlinks";
    /**
     * These three action values are written into the hidden doit field by submit_doit when a
     * button is clicked, and _jspService compares doit against them to choose the new status.
     */
    private static final String APPROVE_REQUEST  = "approve_request";
    private static final String REJECT_REQUEST   = "reject_request";
    private static final String CANCEL_REQUEST   = "cancel_request";
    /**
     * Posted as doit by page_refresh_form; it selects getRequest, which loads the record named by
     * request_id.
     */
    private static final String GET_BY_ID        = "get_by_id";
    /**
     * Form field names: request_id carries the record id, and response_txt is the approver's
     * reason textarea, whose text becomes the response text on approve or reject.
     */
    private static final String REQUEST_ID       = "request_id";
    private static final String RESPONSE_TXT     = "response_txt";




    /**
     * changeRequestStatus(AustinContext ctx, RequestStatusEnum status, String responseTxt) - Change request status
     *
     * @param ctx        Austin context
     * @param status     New status to set
     * @param responseTxt Response text
     *
     * @return HTML result or error message
     */
    String changeRequestStatus(AustinContext ctx, RequestStatusEnum status, String responseTxt)
    {

        // Returned by the final fallback; it is replaced only on the privilege-failure path.
        String error = "Failed to change request status";


        // The record update below is committed only after every status-specific step has run, and
        // rolled back if any of them throws. The finally block calls cleanUp even after the early
        // returns inside the try.
        ctx.getDBContext().useTransaction();

        try {

            // Depends on getRequest having stored the record under REQUEST_OBJ; when nothing is
            // stored, an error is returned before any update.
            GenAppReqRequest req = (GenAppReqRequest)ctx.getLocalContext().get(REQUEST_OBJ);
            if (req==null) return UtilBean.showError(ctx, error);


            int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
            int approverId = req.getApproverId();
            int requesterId = req.getRequesterId();

            // The allowed combinations are: the approver may set rejected, approved or canceled,
            // and the requester may set only canceled. Each clause is false for one allowed pair.
            // Example: user 7 is requester, the approver is 9 and the status is APPROVED; every
            // clause is true, so the privilege error is returned.
            if (((userId != approverId) || (status!=RequestStatusEnum.REJECTED_ENUM))
                && ((userId != approverId) || (status!=RequestStatusEnum.APPROVED_ENUM))
                && ((userId != approverId) || (status!=RequestStatusEnum.CANCELED_ENUM))
                && ((userId != requesterId) || (status!=RequestStatusEnum.CANCELED_ENUM))) {
                error = "User doesn't have sufficient privileges to complete requested operation.";
                return UtilBean.showError(ctx, error);
            }


            // Status, response text and response date change only the in-memory record here; they
            // reach the database through updateAll below.
            req.setStatus(status.db);
            req.setResponseTxt(responseTxt);
            req.setResponseDate(new Date());

            String requestTxt = req.getRequestTxt();
            String type = req.getType();

            // For syndication requests, replaceString swaps this exact HTML phrase in the stored
            // text for one matching the new status, e.g. it becomes 'and has been
            // <b>approved</b>'. Aggregation texts are left unchanged.
            String oldSub = "and is <b>pending approval</b>";
            String newSub = "";

                if (status==RequestStatusEnum.CANCELED_ENUM) {

                    if (RequestTypeEnum.SYNDICATION_ENUM.db.equals(type)) {

                        newSub = "and has been <b>cancelled</b>";
                        requestTxt = StringUtils.replaceString(requestTxt, oldSub, newSub);
                    } else if (RequestTypeEnum.AGGREGATION_ENUM.db.equals(type)) {

                        // nothing to do here
                    }

                    // Queues a cancelled event with the response text, the context's company id
                    // and the current user id as strings; for cancel, the caller passes an empty
                    // response text.
                    Enqueue.enQueueRequestCancelled(ctx, responseTxt, Integer.toString(ctx.getCompanyId()), Integer.toString(((IUserData)ctx.getSecurityContext()).getUserId()));

                } else if (status==RequestStatusEnum.APPROVED_ENUM) {


                    if (RequestTypeEnum.SYNDICATION_ENUM.db.equals(type)) {

                        // Syndication approval sends completion messages before the text change;
                        // an exception here skips the update and rolls the transaction back.
                        DbToMkt.sendCompletionMessages(ctx, req);

                        newSub = "and has been <b>approved</b>";
                        requestTxt = StringUtils.replaceString(requestTxt, oldSub, newSub);
                    } else if (RequestTypeEnum.AGGREGATION_ENUM.db.equals(type)) {

                        // Aggregation approval completes the load for the request; a failure here
                        // also rolls back the status change.
                        Aggregation.completeLoad(ctx, req);
                    }

                    Enqueue.enQueueRequestApproved(ctx, responseTxt, Integer.toString(ctx.getCompanyId()), Integer.toString(((IUserData)ctx.getSecurityContext()).getUserId()));

                } else if (status==RequestStatusEnum.REJECTED_ENUM) {

                    if (RequestTypeEnum.SYNDICATION_ENUM.db.equals(type)) {

                        newSub = "and has been <b>rejected</b>";
                        requestTxt = StringUtils.replaceString(requestTxt, oldSub, newSub);
                    } else if (RequestTypeEnum.AGGREGATION_ENUM.db.equals(type)) {

                        // nothing to do here
                    }
                    Enqueue.enQueueRequestRejected(ctx, responseTxt, Integer.toString(ctx.getCompanyId()), Integer.toString(((IUserData)ctx.getSecurityContext()).getUserId()));
                }

                // Runs for every status, so the record is written even when its text did not
                // change.
                req.setRequestTxt(requestTxt);

                // updateAll writes the whole record, and the success message is returned only
                // after commit succeeds.
                GenAppReqRequestTable.updateAll(ctx, req);
                ctx.getDBContext().commit();

                String msg = "Request status successfully changed";
                return UtilBean.showResult(ctx, msg);

        } catch (Exception ex) {
            // A failure in the lookup, the side actions or the update is logged and rolled back,
            // and control falls through to the generic error below.
            Logger.getLogger("jsp.request_detail").error(error, ex);
            ctx.getDBContext().rollback();
        } finally {
            ctx.getDBContext().cleanUp();
        }

        return UtilBean.showError(ctx, error);
    }



    /**
     * getRequest(AustinContext ctx, HttpServletRequest req) - Get request object by HTTP paramenter ID
     *
     * @param ctx        Austin context
     * @param req        HttpServletRequest for getting parameter
     *
     * @return HTML error message, or an empty string on success
     */
    String getRequest(AustinContext ctx, HttpServletRequest req)
    {

        // Starts true and is cleared only when a record is found, so an invalid id, a missing
        // record or an exception all produce the error message.
        boolean error       = true;

        // Checks converts the raw request_id parameter to an int, and isRequestIdValid decides
        // whether it is usable before any database lookup.
        int id = Checks.checkRequestId(req.getParameter(REQUEST_ID));

        try {

            if(Checks.isRequestIdValid(id)) {

                // The lookup passes the user's effective company id along with the record id; a
                // null result leaves error set.
                GenAppReqRequest r = GenAppReqRequestTable.getById(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), id);
                if(null != r) {

                    error = false;
                    // Stored in the local context so that displayDetails, and changeRequestStatus
                    // on a later action, read this record without another lookup.
                    ctx.getLocalContext().put(REQUEST_OBJ, r);
                }
            }

        } catch (Exception ex) {}


        // The back link is stored whether or not the lookup succeeded, so displayDetails can still
        // offer a way back.
        BackLink bl = new BackLink(req);
        ctx.getLocalContext().put(BACKLINKS, bl);

        if(error) return UtilBean.showError(ctx, "Failed to retrieve request information");

        // An empty string on success lets the caller print the result unconditionally.
        return "";
    }




    /**
     * displayDetails(AustinContext ctx) - Display request details
     *
     * @param ctx        Austin context
     *
     * @return HTML task info
     */
    String displayDetails(AustinContext ctx, HttpServletRequest content)
    {
        boolean error = true;
        // The fragment is built in this buffer and returned whole; an exception partway through
        // discards it and yields the error message instead.
        StringBuffer pageText = new StringBuffer(5000);
        ButtonList buttons = new ButtonList();

        try {

            String notAvail = "Not Available";

            GenAppReqRequest request = (GenAppReqRequest)ctx.getLocalContext().get(REQUEST_OBJ);
            if (request==null) return UtilBean.showError(ctx, "Error displaying request");

            // Everything up to the closing tag sits in repost_form, which posts back to this page;
            // submit_doit fills its hidden doit field.
            pageText.append("<form name=repost_form method=post action='" + Tools.getURL(ctx, subMenu) + "'>\n");

            String type = notAvail;
            // An unknown type code leaves the 'Not Available' text.
            austin.enum_.Enum dbType = RequestTypeEnum.getEnumFromDbName(request.getType());
            if (dbType != null) {
                type = dbType.toString(ctx);
            }

            int requesterId = request.getRequesterId();
            String requester = UtilBean.displayUser(ctx, requesterId);

            int approverId = request.getApproverId();
            String approver = UtilBean.displayUser(ctx, approverId);

            RequestStatusEnum status = RequestStatusEnum.getEnumFromDbName(request.getStatus());
            if (status == null) {
                // A status code that maps to no enum is shown and handled as pending.
                status = RequestStatusEnum.PENDING_ENUM;
            }
            String statusText = status.toString(ctx);

            String requestDate = notAvail;
            if (null != request.getRequestDate()) {
                requestDate = ctx.getDateContext().formatJava4HtmlDate(request.getRequestDate());
            }

            // status numbers 0, 4 and 5 have not been reviewed yet
            String responseDate = notAvail;
            if ((status.num == 0) || (status.num == 4) || (status.num == 5)) {
                responseDate = "Not yet reviewed";
            } else if (null != request.getResponseDate()) {
                responseDate = ctx.getDateContext().formatJava4HtmlDate(request.getResponseDate());
            }

            // Here responseTxt takes the request text, shown under Description, and requestTxt
            // takes the response text, shown under Reason; null values become 'Not Available'.
            String responseTxt = StringUtils.checkString(request.getRequestTxt(), notAvail);
            String requestTxt = StringUtils.checkString(request.getResponseTxt(), notAvail);

            String[] cells = new String[4];
            String[] longCells = new String[2];

            // Four-column table: each addRow with cells writes two label/value pairs side by side.
            TableBean table = new TableBean(null, ctx, subMenu, "Task Approval Information", 4, null, null, "");

            //Table row 1

            cells[0] = "Type";
            cells[1] = type;
            cells[2] = "Status";
            MessageBundle.Image imgStatus = ApprovalModule.getStatusImage(ctx, status);
            // The status cell nests a small table holding the status image with its alt text
            // beside it.
            cells[3] = "<table border=0><tr><td>"+imgStatus+"</td><td>"+imgStatus.getAlt()+"</td></tr></table>";
            table.addRow(cells);

            //Table row 2

            cells[0] = "Requester";
            cells[1] = requester;
            cells[2] = "Submitted on";
            cells[3] = requestDate;
            table.addRow(cells);

            //Table row 3

            cells[0] = "Approver";
            cells[1] = approver;
            // status numbers: 1 = rejected, 2 = approved, 3 = canceled
            switch (status.num) {
                case 2: cells[2] = "Approved on";
                    break;
                case 1: cells[2] = "Rejected on";
                    break;
                case 3: cells[2] = "Canceled on";
                    break;
                default: cells[2] = "Reviewed on";
                    break;
            }
            cells[3] = responseDate;
            table.addRow(cells);

            // Long rows

            longCells[0] = "Description";
            longCells[1] = responseTxt;

            // Status 4 with the current user as approver appends a note to the description; the
            // same status also adds a Refresh button further down.
            if ((status.num == 4) && (approverId == ((IUserData)ctx.getSecurityContext()).getUserId()))
                longCells[1] += " You can review the syndication after the current generation of catalog export is completed.";

            // The attribute list makes the value cell span the remaining three columns.
            table.addRow(longCells, new String[] {"", "colspan=3"});

            if ((status.num == 2) || (status.num == 1)) {
                longCells[0] = "Reason";
                // The response text is HTML-escaped with the ampersand first, so the entities
                // added afterwards are not escaped again. Example: 'a<b & c' becomes 'a&lt;b &amp;
                // c'.
                longCells[1] = requestTxt.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
                table.addRow(longCells, new String[] {"", "colspan=3"});
            } else if ((status.num==0) || (status.num==5)) {

                // For statuses 0 and 5, the buttons depend on the viewer. The requester gets
                // Cancel, and the approver gets a reason box plus Approve and Reject; a user who
                // is both gets all three.
                int userId = ((IUserData)ctx.getSecurityContext()).getUserId();

                if (requesterId == userId)
                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CANCEL), "onClick='submit_doit(\"" + CANCEL_REQUEST + "\"); return false'", true));

                if (approverId == userId) {
                    longCells[0] = "Reason";
                    // This textarea is named response_txt; its content is posted with repost_form
                    // and passed to changeRequestStatus as the response text.
                    longCells[1] = "<textarea name=" + RESPONSE_TXT + " cols=60 rows=5></textarea>";
                    table.addRow(longCells, new String[] {"", "colspan=3"});

                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_APPROVE), "onClick='submit_doit(\"" + APPROVE_REQUEST + "\");return false;'", true));
                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_REJECT), "onClick='submit_doit(\"" + REJECT_REQUEST + "\"); return false'", true));
                }
            }

            pageText.append(table.displayTable());
            // Hidden doit field that submit_doit sets before submitting repost_form.
            pageText.append("<input type=hidden name=doit>\n");
            pageText.append("</form>");


            BackLink bl = (BackLink)ctx.getLocalContext().get(BACKLINKS);
            // Status 4 adds a Refresh button that submits page_refresh_form, which reposts
            // get_by_id with the same request id and so reloads the record.
            if (status.num == 4) {
                int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
                buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH), "onClick='document.page_refresh_form.submit(); return false'", true));
            }


            // The back button is added last, after any action buttons.
            if (bl!=null)
                buttons.addButton(ctx, bl);

            // Buttons are appended after the form closes; their onClick handlers submit
            // repost_form by name.
            pageText.append(buttons);


            return pageText.toString();

        } catch (Exception ex) {}

        return UtilBean.showError(ctx, "Error displaying request");
    }

    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests on one instance set the flag only once.
     */
    public final synchronized void _jspx_init()
      throws org.apache.jasper.JasperException {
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
        request_detail _jspx_ee_page = this;
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // The content type is set again further down with the configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with a session and an 8192-byte auto-flushing buffer; the buffer is
            // what lets out.clear() discard text already written before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
    			"", true, 8192, true);
            javax.servlet.ServletContext application = pageContext.getServletContext();
            javax.servlet.ServletConfig config = pageContext.getServletConfig();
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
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
            // prevent caching
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            // Locking the session makes the check-and-create atomic, so concurrent requests from
            // one session share a single AustinContext.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception ex) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
// For an unauthenticated user, the requested URL is recorded as the forward target, written output
// is cleared and the request is forwarded to the login page; nothing below runs.
if (!(((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())) {
	HttpServletRequest req = new FuzaoRequest(request);
	String noLoginPage = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(noLoginPage);
	
	out.write("\n");
out.clear();
	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	return;
}

try {

// Registers the current thread for this page URL; the outer finally unregisters it when the page
// is done.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
HttpServletRequest req = new FuzaoRequest(request);

// Reset so that each request starts a fresh 'Page::' timing, which is ended in the finally block.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
// for common pages (login page, error page) not need to check permissions
boolean invalid = 
       ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
	 && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) 
	 &&  !(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) 
	 && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) 
	 && (subMenu != ResourceList.PAGE_OBJ_RENDERER) 
	 && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) 
&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
	  );
// A page is refused when view access is missing and it is not one of the exempt pages, or when it
// is Austin-only and the context is not Austin. Page ids starting with HELP_ are never marked
// invalid; the flag is read and reset when the body is written.
boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
if ((invalid || austinOnly) && (ctx.getPageId(subMenu)).indexOf("HELP_")!=0)
  ctx.setValid(false);

// set current sub menu
ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Company id that is logged below as the activity company when the context is Austin.
int cmpId = ctx.getCompanyId();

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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// create performance timer
AustinTimer timer = new AustinTimer();


// The locale parameter is split on underscores into at most three parts; 'fr_CA' gives language
// fr, country CA and an empty variant, and any parts after the third are ignored.
if (null != req.getParameter("locale")) {
	String paramValue = req.getParameter("locale");
	String language = "", country = "", variant = "";
	StringTokenizer strtok = new StringTokenizer(paramValue, "_");
	if (strtok.hasMoreTokens()) {
		language = strtok.nextToken();
		if (strtok.hasMoreTokens()) {
			country = strtok.nextToken();
			if (strtok.hasMoreTokens()) {
				variant = strtok.nextToken();
			}
		}
	}
	ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
}


// log page access
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
	// Bit 1 of the user's log flag turns on activity logging; Austin contexts log the company
	// being viewed, other contexts the user's own company.
	int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
	int logCmpId = ctx.isAustin() ? cmpId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
	GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCmpId, subMenu, new Date()));
}


ctx.getLocalContext().setPage(subMenu);


ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// An optional display_look parameter rebuilds the GUI look before its style sheet is printed
// below.
if (null != req.getParameter("display_look")) {
	ctx.getGUIContext().buildLook(req.getParameter("display_look"));
}

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx));
out.write("\n\n");


// With the default max_inactive_interval of 1800 seconds, warningSecs is 300. The prompt timer
// then fires after (1800-300)*1000 = 1500000 ms, and the message says 5 minutes. Integer division
// means a 100-second interval gives a '0 minutes' message.
int seconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningSecs = seconds / 6;

// Both scripts reschedule themselves: once the last post is older than the threshold they offer a
// session reset, otherwise they wait the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (seconds - warningSecs) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warningSecs/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (seconds - warningSecs) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (seconds - warningSecs) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (seconds - warningSecs) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                ");
out.write("\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warningSecs/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (seconds - warningSecs) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (seconds - warningSecs) * 1000);
// IE4 browsers submit the reset form into a hidden iframe; other browsers use a small popup
// window.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (seconds - warningSecs) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (seconds - warningSecs) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer pathBuffer = new StringBuffer();
StringBuffer menuHTML = new StringBuffer();

// Menu for this page, plus its colour scheme, which supplies the separator image for the path.
TopMenu2 menuobj1 = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(menuobj1.getColorSchemeName());
pathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

menuHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
menuHTML.append("<b><font color='#111111'>");
menuHTML.append(menuobj1.getMainPageName(ctx));
menuHTML.append("</font></b></td>");
String sTitle = "";
// The path is built from the current page upward, each parent being prepended as a link followed
// by a separator. The top menu shows its name, lower ones their main page name. Example: page C
// under B under A gives A, B, C, with only C unlinked.
while (menuobj1.getParentMenu() != null) {
	menuobj1 = menuobj1.getParentMenu();
	sTitle = (null == menuobj1.getParentMenu()) ? menuobj1.getName() : menuobj1.getMainPageName(ctx);
	// The text built so far is kept and appended after the new parent cell, which is how the
	// prepend is done.
	StringBuffer sb = menuHTML;
	menuHTML = new StringBuffer();
	menuHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	menuHTML.append(ctx.getPageURL(menuobj1.getMainPageId()));
	menuHTML.append("'><b><font color='#111111'>");
	menuHTML.append(sTitle);
	menuHTML.append("</font></b></a></td>");
	menuHTML.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
	menuHTML.append(sb);
}
pathBuffer.append(menuHTML);
pathBuffer.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged for bookmarking, a script adds this page's link to the left frame's
// last-visited module, but only if that frame chain exists.
if (ctx.getPageAddFlag(subMenu)) {
	String bmHTML = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
		+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
		+ ctx.getPageTitle(subMenu) + "</td></a>";

	out.write("\n   page_bookmark_mylinks_submenu_id = '");
	out.print( ctx.getPageId(subMenu));
	out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu);
out.write("', '");
// The link HTML is escaped for a JavaScript string before being placed inside single quotes.
out.print( StringUtils.escapeForJS(bmHTML));
out.write("');\n           }\n        }\n    }\n");

}

// Writes the path into the parent window's path_of_active_page element when that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathBuffer.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// Invalid access shows a warning instead of the body and resets the flag so the next page starts
// valid; no action is processed in that case.
if (!(ctx.isValid())) {
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid(true);
} else {

out.write("\n");

//======================
// general JavaScript
//=====================

out.write("\n\n<script language='JavaScript'>\nfunction submit_doit(doitValue)\n{\n    var f = document.repost_form;\n    f.doit.value = doitValue;\n    f.submit();\n}\n</script>\n\n");

//========================
// event processing
//========================
out.write("\n\n");

	// Missing parameters default to '-1' or empty, so a plain page view matches no action and only
	// displays details.
	String doit = StringUtils.checkString(req.getParameter("doit"), "-1");

	String requestId = StringUtils.checkString(req.getParameter(REQUEST_ID), "-1");
	
	String responseTxt = StringUtils.checkString(req.getParameter(RESPONSE_TXT), "");
	

	// handle request
	if(doit.equals(REJECT_REQUEST))
		out.println(changeRequestStatus(ctx, RequestStatusEnum.REJECTED_ENUM, responseTxt));
	else	if(doit.equals(APPROVE_REQUEST))		
		out.println(changeRequestStatus(ctx, RequestStatusEnum.APPROVED_ENUM, responseTxt));
	else if(doit.equals(CANCEL_REQUEST))		
		out.println(changeRequestStatus(ctx, RequestStatusEnum.CANCELED_ENUM, ""));
	else if (doit.equals(GET_BY_ID))
		out.println(getRequest(ctx, req));

	// Runs after any action, printing the record held in the local context below that action's
	// message.
	out.println(displayDetails(ctx, req));

	// A fresh BackLink from this request supplies hidden fields for page_refresh_form, so a
	// refresh keeps the way back.
	BackLink bl = new BackLink(req);


// Target of the status-4 Refresh button; it posts get_by_id with the current request_id.
out.write("\n\n<form method=post name=page_refresh_form action='");
out.print( Tools.getURL(ctx, subMenu));
out.write("'>\n<input type=hidden name=doit value=\"");
out.print( GET_BY_ID);
out.write("\">\n<input type=hidden name=");
out.print( REQUEST_ID);
out.write(" value='");
// the request id comes straight from the request, so it is escaped for the attribute
out.print( requestId.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
out.write("'>\n");
out.print( bl.getIntoForm());
out.write("\n</form>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");


}




ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client time is measured in the browser from initialTime, and server time from timer is appended
// below.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timer failures are printed but do not stop the footer from being written.
try {
	timer.stop();
	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable tt) {
	tt.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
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


} catch (Throwable ee) {
// Default error output is a script that sends the top window to the static error page.
String str = "";
String startScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n";
String finishScript = "</script>\n";

str = startScript + finishScript;

try {
	// Exceptions that are not AustinException are logged. The stack trace replaces the redirect
	// only when exception_visible is 'true' and the context is Austin.
	if (!(ee instanceof AustinException)) {
		Logger.getLogger("jsp.footer").error("Not an AustinException", ee);
	}
	boolean errorFlag = "true".equals(Configuration.getValue("exception_visible", ""));
	if (errorFlag && ctx.isAustin()) {
		CharArrayWriter caw = new CharArrayWriter(1000);
		PrintWriter pw = new PrintWriter(caw);
		ee.printStackTrace(pw);
		str = UtilBean.showError(ctx, caw.toString());
		pw.close();
	}
}
catch (Throwable t) {
}
finally {
	// Printed in finally, so the redirect script is still written if building the detailed message
	// fails.
	out.println(str);
}


} finally {

try {

// Releases the page's database resources, then dumps the performance log in a separate transaction
// that is rolled back and logged on failure.
ctx.getDBContext().cleanUp();

ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

// ------------------------
// DUMP PERFORMANCE LOG
// ------------------------
ctx.getDBContext().useTransaction();
ctx.getPerfLog().dump();
ctx.getDBContext().commit();

} catch (Throwable tt) {
ctx.getDBContext().rollback();
tt.printStackTrace();
Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
} finally {
ctx.getDBContext().cleanUp();
}
// Pairs with the registerJSP call near the start of the page.
FuzaoThread.unregisterThread();

}

// If the page set a forward URL on the GUI context, it is honoured here after cleanup, with its
// parameters appended as a query string.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

	StringBuffer sbBuf = new StringBuffer("");
	HashMap paramsMap = ctx.getGUIContext().getJSPForwardParams();
	if (null != paramsMap && paramsMap.size() > 0) {
		int ind = 0;
		String name = "", value = "";
		Iterator it = paramsMap.entrySet().iterator();
		while (it.hasNext()){  
			Map.Entry pairs = (Map.Entry)it.next();  
			name = (String)pairs.getKey();
			value = (String)pairs.getValue();
			// The first parameter starts the query with '?' and later ones join with '&'; values
			// are appended as given. Example: {id=5, m=x} gives '?id=5&m=x' in map iteration
			// order.
			if (ind == 0) {
				sbBuf.append("?"+name+"="+value+"");
			} else {
				sbBuf.append("&"+name+"="+value+"");
			}
			ind += 1;
		}
	}

// Buffered page output is cleared so that only the forward target's output reaches the client.
out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbBuf.toString());
	return;

} 






out.write("\n");
out.write("\n");
out.write("\n");
    } catch (Exception ex) {
    	// Exceptions escaping the page discard unflushed output and are passed to the page
    	// context's exception handling.
    	if (out != null && out.getBufferSize() != 0)
    		out.clearBuffer();
    	if (pageContext != null)
    		pageContext.handlePageException(ex);
    } finally {
    	if (out instanceof JspWriterImpl)
    		((JspWriterImpl)out).flush();
    	// Flushes the writer and returns the page context to the factory on every path.
    	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
