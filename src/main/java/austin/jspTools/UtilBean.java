package austin.jspTools;

import austin.context.AustinContext;
import austin.enum_.gen.UserSettingEnum;
import austin.locale.MessageBundle;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.StringUtils;

/** The small pieces of HTML every page uses: fonts, messages and buttons. */
public class UtilBean {

    public static String getHeadFont() {
        return "<style>body, td, th, input, select, textarea { font-family: Verdana, Arial, Helvetica, sans-serif; }</style>";
    }

    /** The font size the user chose, 8 points by default. */
    public static String getAppFont(AustinContext ctx) {
        int size = StringUtils.checkInt(setting(ctx, UserSettingEnum.BASE_FONT_SIZE_ENUM), 8);
        return "<style>body, td, th { font-size: " + size + "pt; }</style>";
    }

    /** Where the user keeps the page toolbar: "top" by default. */
    public static String getToolbarPos(AustinContext ctx) {
        String pos = StringUtils.checkString(setting(ctx, UserSettingEnum.TOOLBAR_POS_ENUM), "top");
        return "<script>var toolbarPos = '" + StringUtils.escapeForJS(pos) + "';</script>";
    }

    private static String setting(AustinContext ctx, UserSettingEnum setting) {
        try {
            return ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(setting.db, "DEFAULT_INSTANCE");
        } catch (Exception e) {
            return null;
        }
    }

    public static String showError(AustinContext ctx, String msg) {
        return "<table class='errorMsg' border='0' cellpadding='4'><tr><td><font color='#cc0000'><b>" + msg
            + "</b></font></td></tr></table>";
    }

    public static String showResult(AustinContext ctx, String msg) {
        return "<table class='resultMsg' border='0' cellpadding='4'><tr><td><font color='#006600'><b>" + msg
            + "</b></font></td></tr></table>";
    }

    /** A button that submits the named form. */
    public static String getSubmitButton(AustinContext ctx, MessageBundle.Image image, String formName, boolean enabled) {
        return getSubmitButtonJS(ctx, image, "onClick='document." + formName + ".submit(); return false'", enabled);
    }

    /** A button that runs the given onClick attribute; a disabled one shows greyed and does nothing. */
    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String onClick, boolean enabled) {
        if (!enabled) {
            return "<span class='button' style='color:#999999'>" + image + image.getAlt() + "</span>";
        }
        return "<a href='#' class='button' " + onClick + ">" + image + image.getAlt() + "</a>";
    }

    /** A user's name as the pages show it: "First Last (username)", or the id if there is no such user. */
    public static String displayUser(AustinContext ctx, int userId) throws Exception {
        austin.gendb.GenSecScuUser u = austin.gendb.GenSecScuUserTable.getById(ctx, userId);
        if (u == null) return "user " + userId;
        return StringUtils.escapeForHTML(StringUtils.checkString(u.getFirstName()) + " " + StringUtils.checkString(u.getLastName())
            + " (" + u.getUsername() + ")");
    }
}
