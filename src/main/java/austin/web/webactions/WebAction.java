package austin.web.webactions;

import austin.context.AustinContext;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
import austin.menu.Tools;
import austin.selectBeans.BackLink;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * A request to a page with its parameters, run from a button or from JavaScript. A page prints the
 * action's hidden form and JavaScript function once (getFormAndJS: a form named
 * "&lt;name&gt;_webaction_form" posting "doit" and the parameters to the page, and the function
 * "&lt;name&gt;_webaction(f, arg0, ...)" filling and submitting it), then any number of buttons
 * (getSubmit) for actions made with their values; a value may be an Exp, evaluated in the browser.
 * The page the action goes to reads the values back with the request constructor.
 * <p>
 * A concrete action (austin.web.webactions.gen.XxxWA) declares its Info once and forwards to the
 * protected members:
 * <pre>
 * public class ViewItemWA extends WebAction {
 *     private static final Info INFO = new Info("ViewItem", ResourceList.PAGE_OBJ_X, "view_item",
 *         new String[] {"catalog_id", "item_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);
 *     public static final String DOIT = INFO.doit;
 *     public ViewItemWA(AustinContext ctx, int ctgId, int itemId) { super(ctx, INFO); set("catalog_id", ctgId); set("item_id", itemId); }
 *     public ViewItemWA(AustinContext ctx, ServletRequest r) { super(ctx, INFO, r); }
 *     public int getItemId() { return getInt("item_id"); }
 *     public static String getFormAndJS(AustinContext ctx, BackLink bl) { return getFormAndJS(ctx, INFO, bl); }
 * }
 * </pre>
 */
public abstract class WebAction {

    /** What an action is: its name, target page, doit value, parameters and button image. */
    protected static class Info {
        public final String name;
        public final int pageId;
        public final String doit;
        /**
         * This order fixes the order of values, of the hidden inputs, and of the JavaScript
         * function's arguments.
         */
        public final String[] params;
        public final int imageKey;

        public Info(String name, int pageId, String doit, String[] params, int imageKey) {
            this.name = name;
            this.pageId = pageId;
            this.doit = doit;
            this.params = params;
            this.imageKey = imageKey;
        }

        /**
         * The lower-cased name keys both function and form. For example, "AddItem" gives
         * "additem_webaction" and the form "additem_webaction_form".
         */
        String function() {
            return name.toLowerCase() + "_webaction";
        }

        String form() {
            return function() + "_form";
        }
    }

    protected final AustinContext ctx;
    private final Info info;
    /**
     * values[i] belongs to params[i] and stays null until set.
     */
    private final Object[] values;
    private String alt;

    protected WebAction(AustinContext ctx, Info info) {
        this.ctx = ctx;
        this.info = info;
        this.values = new Object[info.params.length];
    }

    /** The action the request carries, as the page it went to reads it. */
    protected WebAction(AustinContext ctx, Info info, ServletRequest request) {
        this(ctx, info);
        // Here values are the posted Strings, null for any parameter missing from the request.
        for (int i = 0; i < info.params.length; i++) values[i] = request.getParameter(info.params[i]);
    }

    private int index(String param) {
        for (int i = 0; i < info.params.length; i++) if (info.params[i].equals(param)) return i;
        // A name that is not among params fails at once and is not silently dropped.
        throw new IllegalArgumentException(info.name + " has no parameter " + param);
    }

    /** Sets a parameter: a value (int, String...) or an Exp. */
    protected void set(String param, Object value) {
        values[index(param)] = value;
    }

    protected String getString(String param) {
        Object v = values[index(param)];
        // An Exp gives its expression text; null stays null.
        return v == null ? null : v.toString();
    }

    protected int getInt(String param) {
        // Gives -1 when there is no int value to read.
        return StringUtils.checkInt(getString(param), -1);
    }

    /** The alt text of the action's button. */
    public void setAlt(String alt) {
        this.alt = alt;
    }

    /** The JavaScript running the action with its values. */
    public String getJsSubmit() {
        // For example, AddItem with values 5, null and Exp("x.value") gives
        // additem_webaction(document.additem_webaction_form, '5', '', x.value);
        StringBuffer b = new StringBuffer(info.function()).append("(document.").append(info.form());
        for (Object v : values) {
            b.append(", ");
            // An Exp is evaluated at click time. A null value is sent as '' and not null, because
            // a null argument makes the function cancel.
            if (v instanceof Exp) b.append(v);
            else if (v == null) b.append("''");
            else b.append('\'').append(StringUtils.escapeForJS(v.toString())).append('\'');
        }
        return b.append(");").toString();
    }

    /** The action's button. */
    public String getSubmit(boolean enabled) {
        MessageBundle.Image image = ctx.getImage(info.imageKey);
        // alt replaces the image's alt text and keeps its source.
        if (alt != null) image = new MessageBundle.Image(image.getSrc(), alt, null);
        // Double quotes become &quot; because the call sits in a double-quoted onClick. "return
        // false" stops the button's own submit.
        return UtilBean.getSubmitButtonJS(ctx, image, "onClick=\"" + getJsSubmit().replace("\"", "&quot;") + " return false\"", enabled);
    }

    /** A link of the given text running the action. */
    public String getSubmit(String text) {
        // "return false" keeps the '#' link from being followed. The text is inserted as HTML as
        // it is.
        return "<a href='#' onClick=\"" + getJsSubmit().replace("\"", "&quot;") + " return false\">" + text + "</a>";
    }

    /** The action's hidden form, posting into the named frame or window (null: the same one). */
    protected static String getForm(AustinContext ctx, Info info, BackLink backLink, String target) {
        StringBuffer b = new StringBuffer("<form method=post name=").append(info.form()).append(" action='")
            .append(Tools.getURL(ctx, info.pageId)).append("'");
        if (target != null) b.append(" target='").append(target).append("'");
        // doit is posted with every submit. The parameter inputs start empty and the function
        // fills them.
        b.append("><input type=hidden name=doit value='").append(StringUtils.escapeForHTML(info.doit)).append("'>");
        for (String p : info.params) b.append("<input type=hidden name=").append(p).append('>');
        // The back link writes its own fields into the same form.
        if (backLink != null) b.append(backLink.getIntoForm());
        return b.append("</form>\n").toString();
    }

    /** The JavaScript function filling and submitting the action's form; a null argument cancels it. */
    protected static String getJSAction(Info info) {
        // argN is the value for params[N].
        StringBuffer b = new StringBuffer("<script language=\"JavaScript\">\nfunction ").append(info.function()).append("(f");
        for (int i = 0; i < info.params.length; i++) b.append(", arg").append(i);
        b.append(")\n{\n");
        for (int i = 0; i < info.params.length; i++) {
            // A null argument returns before the submit, with earlier fields already filled. An
            // Exp yielding null cancels the action this way.
            b.append("    if(arg").append(i).append(" == null) return false;        f.").append(info.params[i]).append(".value=arg")
                .append(i).append(";\n");
        }
        return b.append("    f.submit();return false;\n}\n</script>\n").toString();
    }

    /**
     * Print once per page: buttons reach the form and function by name, and a second copy would
     * make a second form of that name.
     */
    protected static String getFormAndJS(AustinContext ctx, Info info, BackLink backLink) {
        return getForm(ctx, info, backLink, null) + getJSAction(info);
    }

    /** The action's button with an image of its own. */
    public String getSubmit(MessageBundle.Image image, boolean enabled) {
        // alt, when set, overrides the given image's alt text as well.
        return UtilBean.getSubmitButtonJS(ctx, alt == null ? image : new MessageBundle.Image(image.getSrc(), alt, null),
            "onClick=\"" + getJsSubmit().replace("\"", "&quot;") + " return false\"", enabled);
    }
}
