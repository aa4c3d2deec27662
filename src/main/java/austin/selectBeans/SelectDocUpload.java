package austin.selectBeans;

import austin.austinBeans.AustinBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

/**
 * A step uploading a file (such as the rows of a lookup table to import): choosing the file makes
 * the step's form post it, as multipart, to the page that takes it (url); lkp_add tells that page
 * the upload comes from the lookup table add page.
 */
public class SelectDocUpload extends SelectBean {

    /** Whether the step is used on the lookup table add page. */
    public boolean lkp_add;

    private final String url;

    public SelectDocUpload(AustinContext ctx, AustinBean bean, String url) {
        super(ctx, bean, "File to Upload");
        this.url = url;
    }

    protected void setValue(String posted) {
        bean.setName(posted);
    }

    protected String describe() {
        return bean.getName();
    }

    public String renderSelect() {
        // The URL sits in a JavaScript string inside an HTML attribute, so it is escaped for
        // JavaScript first, then for HTML.
        String js = StringUtils.escapeForHTML(StringUtils.escapeForJS(url));
        // Both encoding and enctype are set because some browsers read only one; until a file is
        // chosen the form keeps its own action.
        return "<input class='form' type=file name='" + getParamName() + "' onchange=\"this.form.encoding = 'multipart/form-data'; "
            + "this.form.enctype = 'multipart/form-data'; this.form.action = '" + js + "';\">"
            + (lkp_add ? "<input type=hidden name=lkp_add value=true>" : "");
    }
}
