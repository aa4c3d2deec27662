package austin.menu;

import austin.context.AustinContext;

public class Tools {

    public static String getURL(AustinContext ctx, int pageId) {
        return ctx.getPageURL(pageId);
    }

    public static String displayTitle(AustinContext ctx, int pageId) {
        return "Acme Product Center :: " + ctx.getPageTitle(pageId);
    }
}
