package austin.menu;

import austin.context.AustinContext;
import austin.menu.interfaces.IColorScheme;

/** The colour scheme named after a top menu; its images are blank placeholders. */
public class ColorScheme implements IColorScheme {

    private final String name;

    public ColorScheme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Every scheme gives the same spacer, whatever its name or the context.
     */
    public String getHeaderImgSrc(AustinContext ctx) {
        return "/locales/en_US/images/newlook/spacer.gif";
    }

    public String getSeparatorImgTag(AustinContext ctx) {
        // An 8 by 8 spacer followed by a visible > as the separator.
        return "<img src='/locales/en_US/images/newlook/spacer.gif' width='8' height='8' border='0' alt='&gt;'>&gt;";
    }
}
