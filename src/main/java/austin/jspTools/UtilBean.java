package austin.jspTools;

import austin.context.AustinContext;
import austin.enum_.gen.UserSettingEnum;
import austin.locale.MessageBundle;
import austin.security.interfaces.IUserSettingMgr;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.util.StringUtils;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.util.ArrayList;

/** The small pieces of HTML every page uses: fonts, messages and buttons. */
public class UtilBean {

    public static String getHeadFont() {
        return "<style>body, td, th, input, select, textarea { font-family: Verdana, Arial, Helvetica, sans-serif; }</style>";
    }

    /** The font size the user chose, 8 points by default. */
    public static String getAppFont(AustinContext ctx) {
        // A missing or non-numeric size, or a failed read, gives 8.
        int size = StringUtils.checkInt(setting(ctx, UserSettingEnum.BASE_FONT_SIZE_ENUM), 8);
        return "<style>body, td, th { font-size: " + size + "pt; }</style>";
    }

    /** Where the user keeps the page toolbar: "top" by default. */
    public static String getToolbarPos(AustinContext ctx) {
        // The position is escaped for the single-quoted JavaScript string it is written into.
        String pos = StringUtils.checkString(setting(ctx, UserSettingEnum.TOOLBAR_POS_ENUM), "top");
        return "<script>var toolbarPos = '" + StringUtils.escapeForJS(pos) + "';</script>";
    }

    /**
     * Any failure reading the setting gives null, so the callers fall back to their defaults.
     */
    private static String setting(AustinContext ctx, UserSettingEnum setting) {
        try {
            return ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(setting.db, "DEFAULT_INSTANCE");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * msg goes in as HTML. Text from users or exceptions is escaped by the callers, as
     * showFormError and the three-argument showError do.
     */
    public static String showError(AustinContext ctx, String msg) {
        return "<table class='errorMsg' border='0' cellpadding='4'><tr><td><font color='#cc0000'><b>" + msg
            + "</b></font></td></tr></table>";
    }

    public static String showResult(AustinContext ctx, String msg) {
        return "<table class='resultMsg' border='0' cellpadding='4'><tr><td><font color='#006600'><b>" + msg
            + "</b></font></td></tr></table>";
    }

    /**
     * A button that submits the named form: it runs the form's onsubmit first and submits when that returns true (the
     * pages' checks return true to go on; a check that submits another form itself, as configure_table's, returns nothing).
     */
    public static String getSubmitButton(AustinContext ctx, MessageBundle.Image image, String formName, boolean enabled) {
        // f.onsubmit() must return true for the form to be submitted. return false keeps the
        // browser from following the href '#'.
        return getSubmitButtonJS(ctx, image, "onClick='var f = document." + formName + "; if (!f.onsubmit || f.onsubmit()) f.submit(); return false'",
            enabled);
    }

    /**
     * A button that runs the given onClick attribute. The last argument does not disable it: the pages leave out the
     * buttons they do not want and pass false as well as true for buttons that must work.
     */
    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String onClick, boolean enabled) {
        return "<a href='#' class='button' " + onClick + ">" + image + image.getAlt() + "</a>";
    }

    /** A button with its own text (the image's alt replaced) that runs the onClick attribute. */
    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String text, String onClick, boolean enabled) {
        return getSubmitButtonJS(ctx, new MessageBundle.Image(image.getSrc(), text, null), onClick, enabled);
    }

    /** A button showing only a text, running the given onClick attribute. */
    public static String getSubmitButtonJS(AustinContext ctx, String text, String onClick, boolean enabled) {
        return getSubmitButtonJS(ctx, new MessageBundle.Image(MessageBundle.IMAGE_PLACEHOLDER, text, null), onClick, enabled);
    }

    /**
     * A button with its own text (the image's alt when empty), its image drawn at a width, height
     * (-1: its own) and alignment, that runs the onClick attribute.
     */
    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String text, int width, int height,
                                           String align, String onClick, boolean enabled) {
        // An empty text falls back to the image's alt, which then serves as both the image's alt
        // and the label.
        String label = StringUtils.isEmpty(text) ? image.getAlt() : text;
        String img = new MessageBundle.Image(image.getSrc(), label, null).toString(width, height, align);
        return "<a href='#' class='button' " + onClick + ">" + img + label + "</a>";
    }

    /** A button with its own text that submits the named form. */
    public static String getSubmitButton(AustinContext ctx, MessageBundle.Image image, String text, String formName, boolean enabled) {
        return getSubmitButton(ctx, new MessageBundle.Image(image.getSrc(), text, null), formName, enabled);
    }

    /** An error message followed by the exception's own message. */
    public static String showError(AustinContext ctx, String msg, Throwable t) {
        // Only the exception's message is escaped; msg is HTML as given.
        return showError(ctx, msg + (t == null || t.getMessage() == null ? "" : ": " + StringUtils.escapeForHTML(t.getMessage())));
    }

    /** A bar filled to a percentage (0 to 100) with the percentage written beside it. */
    public static String displayPercentComplete(int percent) {
        // The percentage is clamped to 0..100: 150 shows 100% and -5 shows 0%. The cell is 100px
        // wide, so the bar's width in pixels equals the percentage.
        int p = Math.max(0, Math.min(100, percent));
        return "<table border=0 cellspacing=0 cellpadding=0 style='display:inline'><tr><td width=100 style='border:1px solid #666666'>"
            + "<div style='background:#336699;height:8px;width:" + p + "px'></div></td><td>&nbsp;" + p + "%</td></tr></table>";
    }

    /** A result message with a link to a page between two texts. */
    public static String showResultWithLink(AustinContext ctx, String before, int pageId, String after) {
        return showResult(ctx, before + "<a href='" + ctx.getPageURL(pageId) + "'>" + ctx.getPageTitle(pageId) + "</a>" + after);
    }

    /** A checkbox that checks or clears every checkbox of the given name. */
    public static String getAllCheckBox(String label, String name) {
        // Disabled checkboxes keep their state. This box is named name_all, so it is not among the
        // boxes it sets.
        return "<input type=checkbox name='" + name + "_all' onclick=\"var c = document.getElementsByName('" + name
            + "'); for (var i = 0; i < c.length; i++) if (!c[i].disabled) c[i].checked = this.checked;\">" + label;
    }

    /** The numbers from, from+step, ... up to to, as texts. */
    public static ArrayList getNumberDropDownValues(int from, int to, int step) {
        ArrayList<String> values = new ArrayList<String>();
        // From 0 to 10 with step 5 gives "0", "5", "10"; a from greater than to gives an empty
        // list. The step must be positive, or the loop does not end.
        for (int i = from; i <= to; i += step) values.add(String.valueOf(i));
        return values;
    }

    /** A drop-down of values shown by their labels, the selected value chosen; extra goes into the tag. */
    public static String dropDown(AustinContext ctx, String name, String[] values, String[] labels, String selected, String extra) {
        return dropDown(ctx, name, values, labels, selected, extra, false);
    }

    /** As dropDown; a list of several choices when multiple is true. */
    public static String dropDown(AustinContext ctx, String name, String[] values, String[] labels, String selected, String extra,
            boolean multiple) {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(name).append("'");
        if (multiple) b.append(" multiple size=5");
        if (extra != null && extra.length() > 0) b.append(' ').append(extra);
        b.append('>');
        for (int i = 0; values != null && i < values.length; i++) {
            // A missing label shows the value instead.
            String label = labels != null && i < labels.length && labels[i] != null ? labels[i] : values[i];
            // Only an option equal to selected is marked; a null selected marks none.
            b.append("<option value='").append(StringUtils.escapeForHTML(values[i])).append("'")
                .append(values[i] != null && values[i].equals(selected) ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(label)).append("</option>");
        }
        return b.append("</select>").toString();
    }

    /** The control of a drop-down as dropDown shows it; extra holds more attributes ("onchange='f()'"). */
    public static SelectInputCtrl dropDownCtrl(AustinContext ctx, String name, String[] values, String[] labels, String selected,
            String extra, boolean multiple) {
        SelectInputCtrl c = new SelectInputCtrl(ctx, name, labels, values);
        if (multiple) c.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
        if (selected != null) c.setValue(selected);
        if (extra != null && extra.trim().length() > 0) {
            // Reads each name=value pair of extra, with the value single-quoted, double-quoted or
            // bare. "onchange='f()' size=3" sets onchange to f() and size to 3.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|(\\S+))").matcher(extra);
            while (m.find()) c.setProperty(m.group(1), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
        }
        return c;
    }

    /** A user's name as shown in tables: first and last name, or the user id when the user is gone. */
    public static String displayUser(AustinContext ctx, int userId) {
        try {
            GenSecScuUser u = GenSecScuUserTable.getById(ctx, userId);
            // A user not found shows as the id; a failed read throws.
            if (u == null) return String.valueOf(userId);
            return StringUtils.escapeForHTML((StringUtils.checkString(u.getFirstName()) + " " + StringUtils.checkString(u.getLastName())).trim()
                + " (" + u.getUsername() + ")");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read user " + userId, e);
        }
    }

    /** A drop-down of the locales the screens are shown in (those with messages); an empty choice first when addEmpty. */
    public static String dropDownLocales(AustinContext ctx, String name, String selected, boolean addEmpty, String extra) {
        java.util.List<String> codes = new java.util.ArrayList<String>();
        for (java.util.Locale l : austin.util.LocaleUtils.getAvailableLocales()) {
            // Only locales with a messages file on the class path are offered.
            if (UtilBean.class.getResource("/locales/" + l + "/messages.properties") != null) codes.add(l.toString());
        }
        return localeDropDown(ctx, name, codes, selected, addEmpty, extra);
    }

    /** A drop-down of the company's locales, those of its items and categories. */
    public static String dropDownEntryLocales(AustinContext ctx, String name, String selected, boolean addEmpty, String extra)
            throws Exception {
        java.util.List<String> codes = new java.util.ArrayList<String>();
        for (java.util.Locale l : ((austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).getCompanyLocales()) {
            codes.add(l.toString());
        }
        return localeDropDown(ctx, name, codes, selected, addEmpty, extra);
    }

    private static String localeDropDown(AustinContext ctx, String name, java.util.List<String> codes, String selected, boolean addEmpty,
            String extra) {
        // The empty choice goes first, with an empty label.
        if (addEmpty) codes.add(0, "");
        String[] labels = new String[codes.size()];
        for (int i = 0; i < labels.length; i++) {
            // The locales' names are written in the locale of the current user's screens.
            labels[i] = codes.get(i).length() == 0 ? "" : austin.util.LocaleUtils.getLocale(codes.get(i)).getDisplayName(ctx.getLocaleContext().getLocale());
        }
        return dropDown(ctx, name, codes.toArray(new String[0]), labels, selected, extra);
    }

    /** A drop-down of the application scripts, as the start page (their custom page); an empty choice first when addEmpty. */
    public static String dropDownTrigoApplications(AustinContext ctx, String name, String selected, boolean addEmpty, String extra)
            throws Exception {
        String[] names = new austin.interpreter.util.ScriptManager(ctx).getScriptNames(austin.enum_.gen.ScriptTypeEnum.TRIGO_APP_ENUM);
        java.util.List<String> values = new java.util.ArrayList<String>();
        java.util.List<String> labels = new java.util.ArrayList<String>();
        if (addEmpty) {
            values.add("");
            labels.add("");
        }
        for (int i = 0; names != null && i < names.length; i++) {
            // Each value is the custom page's URL naming the script; the label is the bare name.
            values.add(ctx.getPageURL(austin.locale.ResourceList.PAGE_OBJ_CUSTOM_PAGE) + "?script_name=" + names[i]);
            labels.add(names[i]);
        }
        return dropDown(ctx, name, values.toArray(new String[0]), labels.toArray(new String[0]), selected, extra);
    }

    /** A user's name as shown in tables, from the names given. */
    public static String displayUser(AustinContext ctx, int userId, String firstName, String lastName) {
        return StringUtils.escapeForHTML((StringUtils.checkString(firstName) + " " + StringUtils.checkString(lastName)).trim());
    }

    /** The errors a form's check found, one per line, as an error message. */
    public static String showFormError(String errors) {
        // Escaping comes before the line breaks, so the error text shows as text and only the
        // breaks become tags.
        return showError(null, StringUtils.escapeForHTML(errors).replace("\n", "<br>"));
    }

    /** A button that opens a URL. */
    public static String getURLButton(AustinContext ctx, MessageBundle.Image image, String url, boolean enabled) {
        // The URL is escaped for the single-quoted JavaScript string it is set from.
        return getSubmitButtonJS(ctx, image, "onClick=\"document.location.href='" + StringUtils.escapeForJS(url) + "'; return false\"",
            enabled);
    }

    /** The locale the user sees the names of items and categories in (user setting), or null. */
    public static java.util.Locale getEntryDisplayLocale(AustinContext ctx) throws Exception {
        String l = ((austin.security.interfaces.IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(
            austin.enum_.gen.UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE");
        if (StringUtils.isEmpty(l)) return null;
        // Appending "__" gives the split at least three parts, and the -1 limit keeps trailing
        // empty ones. "de" becomes {"de", "", ""} and "en_US" becomes {"en", "US", "", ""}; the
        // first three parts are used.
        String[] p = (l + "__").split("_", -1);
        return new java.util.Locale(p[0], p[1], p[2]);
    }
}
