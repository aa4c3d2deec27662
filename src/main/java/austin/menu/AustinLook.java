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

    public String startParagraph(int subMenu, String title, int width) {
        return startNamedParagraph(subMenu, title, width, "");
    }

    /** Opens a box with a title bar; extraCells go at the right of the title bar. */
    public String startNamedParagraph(int subMenu, String title, int width, String extraCells) {
        String headerImg = ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx);
        return "<table class='paragraph' border='0' cellspacing='0' cellpadding='2' width='"
            + (width < 0 ? "100%" : String.valueOf(width)) + "'><tr class='paragraphTitle' bgcolor='#466C80'>"
            + "<td background='" + headerImg + "' nowrap><font color='#ffffff'><b>" + title + "</b></font></td>"
            + extraCells + "</tr><tr><td class='paragraphBody' colspan='3'>";
    }

    /** A box whose title links to a page (pageId), as the section lists of the admin pages show them. */
    public String startParagraph(int subMenu, String title, int pageId, javax.servlet.http.HttpServletRequest request) {
        return startParagraph(subMenu, "<a href='" + ctx.getPageURL(pageId) + "'><font color='#ffffff'>" + title + "</font></a>", -1);
    }

    /** A whole box: its title and its text. */
    public String displayParagraph(int subMenu, String title, String text) {
        return startParagraph(subMenu, title, -1) + text + endParagraph();
    }

    public String endParagraph() {
        return "</td></tr></table>";
    }

    /** The last row of a page: the page's title and the product's name. */
    public String displayBottomRow(int subMenu) {
        return "<table width='100%' border='0' cellspacing='0' cellpadding='2'><tr><td class='bottomRow' align='right'>"
            + "<font size='1'>" + ctx.getPageTitle(subMenu) + " - Acme Product Center 4.2</font></td></tr></table>";
    }
}
