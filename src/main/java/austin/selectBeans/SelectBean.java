package austin.selectBeans;

import austin.austinBeans.AustinBean;
import austin.context.AustinContext;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * The base of the select beans (austin.selectBeans.SelectXxx): a step choosing the value of an
 * austin bean. A subclass gives its title and the HTML choosing the value (named after
 * {@code getParamName()}), and turns the posted parameter into the bean's value in setValue; the
 * defaults read and show the value as text. Its form posts doit = getSelectBeanString().
 */
public abstract class SelectBean implements ISelectBeanAdapter {

    protected final AustinContext ctx;
    protected final AustinBean bean;
    private final String title;
    private MessageBundle.Image buttonText;

    protected SelectBean(AustinContext ctx, AustinBean bean, String title) {
        this.ctx = ctx;
        this.bean = bean;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The button submitting the step, "Submit" by default. */
    public void setButtonText(MessageBundle.Image buttonText) {
        this.buttonText = buttonText;
    }

    public MessageBundle.Image getButtonText() {
        // With no text set, the common Submit label is read again on every call.
        return buttonText != null ? buttonText : ctx.getMap(ResourceList.COMMON_MAP_SUBMIT);
    }

    public boolean isSelected() {
        return bean.isSet();
    }

    public void clear() {
        bean.clear();
    }

    public String getSelectBeanString() {
        // Built from the simple class name, so SelectCatalogCatalogExportType posts
        // "select_selectcatalogcatalogexporttype"; two classes with the same simple name would
        // post the same string.
        return "select_" + getClass().getSimpleName().toLowerCase();
    }

    /** The name of the request parameter carrying the chosen value. */
    protected String getParamName() {
        return "sb_" + getClass().getSimpleName().toLowerCase();
    }

    public void processRequest(ServletRequest request) throws Exception {
        String v = request.getParameter(getParamName());
        // An absent parameter leaves the value as it was, while an empty one still reaches
        // setValue.
        if (v != null) setValue(v);
    }

    /** Makes the bean's value of the posted text; an empty text leaves it unchosen. */
    protected abstract void setValue(String posted) throws Exception;

    public String renderSelected() throws Exception {
        // describe is called only for a set bean, and its text is escaped here, so subclasses
        // return plain text.
        return StringUtils.escapeForHTML(String.valueOf(bean.isSet() ? describe() : ""));
    }

    /** The chosen value as text. */
    protected abstract String describe() throws Exception;
}
