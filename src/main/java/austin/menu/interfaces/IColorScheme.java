package austin.menu.interfaces;

import austin.context.AustinContext;

/** The colours and images of a menu's pages. */
public interface IColorScheme {
    String getName();
    /**
     * The image behind a paragraph's title bar.
     */
    String getHeaderImgSrc(AustinContext ctx);
    String getSeparatorImgTag(AustinContext ctx);
}
