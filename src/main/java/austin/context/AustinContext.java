package austin.context;

import austin.context.common.DBContext;
import austin.context.common.DateContext;
import austin.context.common.GUIContext;
import austin.context.common.LocalContext;
import austin.context.common.LocaleContext;
import austin.context.common.SessionContext;
import austin.locale.AustinPage;
import austin.locale.MessageBundle;
import austin.locale.PageList;
import austin.menu.TopMenu2;
import austin.security.SecurityContext;

import java.util.ArrayList;
import java.util.List;

import trigo_connectivity.common.QueueManager;
import trigo_perf.common.PerfLog;

/**
 * The session bean "ctx" every page works with: the user's security, the look, the database work,
 * the locale, and the pages of the application with their URLs, titles and menus.
 */
public class AustinContext {

    /**
     * These are built in declaration order while the context is still under construction, so a
     * constructor handed this sees the fields declared after it as null.
     */
    private final SecurityContext securityContext = new SecurityContext(this);
    private final GUIContext guiContext = new GUIContext(this);
    private final DBContext dbContext = new DBContext(this);
    private final LocaleContext localeContext = new LocaleContext();
    private final LocalContext localContext = new LocalContext();
    private final PerfLog perfLog = new PerfLog(this);
    private final SessionContext sessionContext = new SessionContext();
    private final DateContext dateContext = new DateContext();
    private final trigo_content.common.CatalogMgr catalogMgr = new trigo_content.common.CatalogMgr(this);
    private final trigo_content.common.LkpMgr lkpMgr = new trigo_content.common.LkpMgr(this);
    /**
     * volatile, so a change made by one request thread is seen by the others of the session.
     */
    private volatile boolean valid = true;
    private QueueManager queueMgr;

    public SecurityContext getSecurityContext() { return securityContext; }
    public GUIContext getGUIContext() { return guiContext; }
    public DBContext getDBContext() { return dbContext; }
    public LocaleContext getLocaleContext() { return localeContext; }
    public LocalContext getLocalContext() { return localContext; }
    public PerfLog getPerfLog() { return perfLog; }
    public SessionContext getSessionContext() { return sessionContext; }
    public DateContext getDateContext() { return dateContext; }

    /** The message queues of the user's company. */
    public synchronized QueueManager getQueueMgr() {
        // Built on first use; synchronized so that two requests of a session build only one.
        if (queueMgr == null) queueMgr = new QueueManager(this);
        return queueMgr;
    }

    public trigo_content.common.CatalogMgr getCatalogMgr() { return catalogMgr; }
    public trigo_content.common.LkpMgr getLkpMgr() { return lkpMgr; }

    /** After a change of the company worked on: forgets what the session kept of the earlier one. */
    public void cleanContextForNewUser() {
        // Valid again, so the pages of the new company can be shown.
        valid = true;
        guiContext.getJSPForwardURL();
        // Holds the lock the lazy getters use, so none of them hands out a manager of the earlier
        // company while these are reset.
        synchronized (this) {
            // Only these five are reset and rebuilt on next use; the document store and rendering
            // managers, and the managers built with the context, stay.
            queueMgr = null;
            reportMgr = null;
            lockMgr = null;
            ctgViewMgr = null;
            workflowMgr = null;
        }
    }

    private trigo_docstore.common.DocStoreMgr docStoreMgr;

    public synchronized trigo_docstore.common.DocStoreMgr getDocStoreMgr() {
        // Built on first use under the lock, as getQueueMgr does.
        if (docStoreMgr == null) docStoreMgr = new trigo_docstore.common.DocStoreMgr(this);
        return docStoreMgr;
    }

    private trigo_rendering.common.RenderingMgr renderingMgr;

    /** The stand-alone widgets of the session. */
    public synchronized trigo_rendering.common.RenderingMgr getRenderingMgr() {
        if (renderingMgr == null) renderingMgr = new trigo_rendering.common.RenderingMgr(this);
        return renderingMgr;
    }

    /**
     * A new context working as the named user of the company, without a password: for work the
     * server does on its own behalf. Its database work is done on the calling thread.
     */
    public static AustinContext getInitializedContext(String companyCode, String username) throws Exception {
        // A fresh context, tied to no session.
        AustinContext ctx = new AustinContext();
        try {
            ctx.securityContext.initialize(companyCode, username);
        } finally {
            // Whether or not initialize succeeds, the connection it took on this thread is given
            // back, so none is left open on the calling thread.
            ctx.dbContext.cleanUp();
        }
        return ctx;
    }

    private trigo_content.common.LockMgr lockMgr;

    /** The master locks of content objects, taken for this session's work. */
    public synchronized trigo_content.common.LockMgr getLockMgr() {
        if (lockMgr == null) lockMgr = new trigo_content.common.LockMgr(this);
        return lockMgr;
    }

    private trigo_content.common.CtgViewMgr ctgViewMgr;

    /** The views of catalogs and hierarchies the session uses. */
    public synchronized trigo_content.common.CtgViewMgr getCtgViewMgr() {
        if (ctgViewMgr == null) ctgViewMgr = new trigo_content.common.CtgViewMgr(this);
        return ctgViewMgr;
    }

    /** What separates the categories of a path shown to the user (setting category_display_path_delimiter). */
    public String getCategoryDisplayPathDelimiter() {
        // "/" is the default, so a path reads like Root/Shoes.
        return austin.util.Configuration.getValue("category_display_path_delimiter", "/");
    }

    /** Whether the page may be shown: a page that finds the user lacks access sets it false. */
    public boolean isValid() { return valid; }
    public void setValid(boolean v) { valid = v; }

    /** Whether the user belongs to company 1, which may work on every company. */
    public boolean isAustin() {
        // Tests the user's own company, not the one worked on (getCompanyId).
        return securityContext.getCompanyId() == 1;
    }

    /** The company the user works on. */
    public int getCompanyId() {
        // The effective company, which for a company 1 user may differ from the user's own.
        return securityContext.getEffCmpId();
    }

    public AustinPage getPage(int pageId) {
        return PageList.get(pageId);
    }

    public String getPageURL(int pageId) {
        AustinPage page = PageList.get(pageId);
        // An unknown page id gives "" rather than null, here and in the getters below.
        return page == null ? "" : page.getURL();
    }

    /** The key of a page, such as "PAGE_OBJ_MY_HOME". */
    public String getPageId(int pageId) {
        AustinPage page = PageList.get(pageId);
        return page == null ? "" : page.getKey();
    }

    /** The key of the page of a key or of a numeric id, or "" when there is no such page. */
    public String getPageId(String keyOrId) {
        AustinPage page = PageList.get(keyOrId);
        // Tried as a key first; only if no key matches is the text read as a numeric id, with -1
        // for text that is not a number.
        if (page == null) page = PageList.get(austin.util.StringUtils.checkInt(keyOrId, -1));
        return page == null ? "" : page.getKey();
    }

    public String getPageTitle(int pageId) {
        AustinPage page = PageList.get(pageId);
        return page == null ? "" : page.getTitle();
    }

    public String getPageName(int pageId) {
        // A page's name is its title.
        return getPageTitle(pageId);
    }

    public String getPageDescription(int pageId) {
        AustinPage page = PageList.get(pageId);
        return page == null ? "" : page.getDescription();
    }

    public boolean getPageAddFlag(int pageId) {
        AustinPage page = PageList.get(pageId);
        // Gives false for an unknown page.
        return page != null && page.getAddFlag();
    }

    public boolean getPageAustinOnlyFlag(int pageId) {
        AustinPage page = PageList.get(pageId);
        return page != null && page.getAustinOnlyFlag();
    }

    public boolean getPageAustinOnlyFlag(String pageKey) {
        AustinPage page = PageList.get(pageKey);
        return page != null && page.getAustinOnlyFlag();
    }

    public String getPageColorScheme(int pageId) {
        TopMenu2 menu = getMenu(pageId);
        // Gives "" when the page has no menu.
        return menu == null ? "" : menu.getColorSchemeName();
    }

    public TopMenu2 getMenu(int pageId) {
        return TopMenu2.getMenu(pageId);
    }

    public List getTopMenus() {
        // A copy, so callers may change the list without touching the menus.
        return new ArrayList<TopMenu2>(TopMenu2.getTopMenus());
    }

    public String getMessage(int key, Object[] params) {
        return localeContext.getBundle().getMessage(key, params);
    }

    public austin.locale.AustinMessage getMessage(int key) {
        // The message with no parameters, wrapped.
        return new austin.locale.AustinMessage(getMessage(key, null));
    }

    public MessageBundle.Image getImage(int key) {
        return localeContext.getBundle().getImage(key, null);
    }

    public MessageBundle.Image getImage(int key, String name) {
        return localeContext.getBundle().getImage(key, name);
    }

    /** The text of an image: what it stands for. */
    public String getImageAlt(int key) {
        return getImage(key).getAlt();
    }

    /** The image tag of an image key, of a width and height (-1: its own) and an alignment. */
    public String getImageString(int key, int width, int height, String align) {
        return getImage(key).toString(width, height, align);
    }

    public MessageBundle.Image getMap(int key) {
        return getImage(key);
    }

    /** The source of an image of the bundle. */
    public String getImageSrc(int key) {
        return getImage(key).getSrc();
    }

    /** The image tag of an image key followed by its text, as the buttons show an image. */
    public String getImageString(int key) {
        MessageBundle.Image image = getImage(key);
        // The image's string form followed by its alt text, e.g. the tag and then "Save".
        return image + image.getAlt();
    }

    private trigo_report.common.ReportMgr reportMgr;

    /** The reports of the company worked on. */
    public synchronized trigo_report.common.ReportMgr getReportMgr() {
        if (reportMgr == null) reportMgr = new trigo_report.common.ReportMgr(this);
        return reportMgr;
    }

    /** How far the entry processor runs of this process have come. */
    public trigo_element.common.EntryProcessorStatusMgr getEntryProcessorStatusMgr() {
        // Not held by the context; it comes from a static call.
        return trigo_element.common.EntryProcessorStatusMgr.inst();
    }

    private trigo_workflow.common.WorkflowMgr workflowMgr;

    /** The workflows and collaboration areas. */
    public synchronized trigo_workflow.common.WorkflowMgr getWorkflowMgr() {
        if (workflowMgr == null) workflowMgr = new trigo_workflow.common.WorkflowMgr(this);
        return workflowMgr;
    }

    /** The image tag of an image key with an alt text, a width and height (-1: its own), an alignment and more attributes. */
    public String getImageString(int key, String alt, int width, int height, String align, String extra) {
        // A new image carrying only the key's source, so the given alt replaces the bundle's.
        MessageBundle.Image image = new MessageBundle.Image(getImage(key).getSrc(), alt, null);
        String tag = image.toString(width, height, align);
        // The extra attributes go before the tag's final '>', and quoteReplacement keeps any '$'
        // or '\' in them literal: <img src="a.gif"> with onclick="f()" becomes <img src="a.gif"
        // onclick="f()">. A tag not ending in '>' is left as it is.
        return extra == null || extra.length() == 0 ? tag : tag.replaceFirst(">$", java.util.regex.Matcher.quoteReplacement(" " + extra + ">"));
    }
}
