package austin.menu;

import austin.context.AustinContext;

/**
 * The look of the pages: the style sheet, and the titled boxes ("paragraphs") the pages put their
 * content in, coloured by the scheme of the page's menu.
 */
public class AustinLook {

    /** The database name of the only look, the professional one. */
    public static final String DEFAULT = "PROF_LOOK";

    private final AustinContext ctx;
    private final String name;

    public AustinLook(AustinContext ctx, String name) {
        this.ctx = ctx;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getStyleSheet() {
        return "<link rel='stylesheet' href='/css/pa_prof.css' type='text/css'>";
    }

    public String getBodyBackGround() {
        return "#ffffff";
    }

    /**
     * A width below zero makes the box fill the full width.
     */
    public String startParagraph(int subMenu, String title, int width) {
        return startNamedParagraph(subMenu, title, width, "");
    }

    /** Opens a box with a title bar; extraCells go at the right of the title bar. */
    public String startNamedParagraph(int subMenu, String title, int width, String extraCells) {
        // The title bar's image comes from the colour scheme of the page's menu.
        String headerImg = ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx);
        // A negative width gives 100%. The title and extraCells go in as HTML, unescaped, so
        // callers can pass links.
        return "<table class='paragraph' border='0' cellspacing='0' cellpadding='2' width='"
            + (width < 0 ? "100%" : String.valueOf(width)) + "'><tr class='paragraphTitle' bgcolor='#466C80'>"
            + "<td background='" + headerImg + "' nowrap><font color='#ffffff'><b>" + title + "</b></font></td>"
            + extraCells + "</tr><tr><td class='paragraphBody' colspan='3'>";
    }

    /**
     * Closes the cell and table that startNamedParagraph opens; every start needs exactly one end.
     */
    public String endParagraph() {
        return "</td></tr></table>";
    }

    /** The last row of a page: the page's title and the product's name. */
    public String displayBottomRow(int subMenu) {
        return "<table width='100%' border='0' cellspacing='0' cellpadding='2'><tr><td class='bottomRow' align='right'>"
            + "<font size='1'>" + ctx.getPageTitle(subMenu) + " - Acme Product Center 4.2</font></td></tr></table>";
    }

    /** The background of a page's main cell. */
    public String getMainCellBackGround() {
        return "#ffffff";
    }

    /** The colour of the text on a paragraph's title bar. */
    public String getFontColor() {
        return "#ffffff";
    }

    public String getTableBackGroundColor() {
        return "#f4f4f4";
    }

    public String getTableHeaderLinkColor() {
        return "#000000";
    }

    /**
     * A paragraph about a page (pageId, as the section lists of the admin pages pass it): its title
     * links to the page, and its title bar also offers to add the page, with the request's
     * parameters, to the user's links (through the bookmark server, in a hidden frame).
     */
    public String startParagraph(int subMenu, String title, int pageId, javax.servlet.ServletRequest request) {
        String linked = "<a href='" + ctx.getPageURL(pageId) + "'><font color='" + getFontColor() + "'>" + title + "</font></a>";
        // A page without the add flag gets only the linked title.
        if (!ctx.getPageAddFlag(subMenu)) return startParagraph(subMenu, linked, -1);
        // Only an HTTP request has a query string; for any other request null is packed.
        String query = request instanceof javax.servlet.http.HttpServletRequest
            ? ((javax.servlet.http.HttpServletRequest) request).getQueryString() : null;
        // Sends the id of subMenu's page, the packed query and the trimmed title, each
        // URL-encoded. The whole URL is then HTML-escaped for the href.
        String url = ctx.getPageURL(austin.locale.ResourceList.PAGE_OBJ_BOOKMARK_SERVER) + "?my_links_doit=add&my_links_submenu="
            + ctx.getPageId(subMenu) + "&my_links_extra=" + encode(austin.util.StringUtils.packQueryString(query))
            + "&my_links_title=" + encode(title == null ? "" : title.trim());
        // The link targets the hidden zero-size frame, so the add request runs without leaving the
        // page.
        String link = "<td align=right nowrap><iframe name='my_links_frame' width=0 height=0 frameborder=0 style='display:none'></iframe>"
            + "<a target='my_links_frame' href='" + austin.util.StringUtils.escapeForHTML(url) + "'><font color='" + getFontColor()
            + "'>[add to my links]</font></a></td>";
        return startNamedParagraph(subMenu, linked, -1, link);
    }

    private static String encode(String s) {
        try {
            // UTF-8 is always supported, so the exception cannot occur.
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A paragraph holding the given content. */
    public String displayParagraph(int subMenu, String title, String content) {
        return startParagraph(subMenu, title, -1) + content + endParagraph();
    }

    /** A paragraph whose content the user can hide and show by clicking its title; id names it on the page. */
    public String startExpandableParagraph(int subMenu, String title, String id, int width, boolean expanded) {
        // Clicking switches the div between hidden and shown. Returning false keeps the # link
        // from jumping to the top. The id must be unique on the page and contain no quotes.
        String toggle = "<a href='#' onclick=\"var e = document.getElementById('" + id + "'); e.style.display = "
            + "(e.style.display == 'none' ? '' : 'none'); return false\"><font color='" + getFontColor() + "'>" + title + "</font></a>";
        // The div opens inside the box; endExpandableParagraph closes it before closing the box.
        return startParagraph(subMenu, toggle, width) + "<div id='" + id + "'" + (expanded ? "" : " style='display:none'") + ">";
    }

    public String endExpandableParagraph() {
        return "</div>" + endParagraph();
    }

    /**
     * The bar above a page's toolbar, in the colour of the page's menu; the page prints the button
     * list after it. A toolbar the user keeps at the bottom is moved there once the page is loaded.
     */
    public String getScroller(int subMenu, austin.util.ButtonList buttons) {
        // No bar for a page without buttons.
        if (buttons == null || buttons.isEmpty()) return "";
        return "<div class='scroller' style='height:2px; margin-top:6px; background-color:#466C80'></div>";
    }
}
