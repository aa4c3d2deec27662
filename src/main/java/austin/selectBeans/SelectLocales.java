/*
 * Picks several locales from the comma-separated list offered and keeps the choice as
 * comma-separated codes in the bean's name. processRequest keeps only posted locales found in the
 * offered list and writes them back through LocaleUtils. renderSelect rebuilds both sets from text
 * each time and shows each offered locale with its name in the viewer's locale.
 */
package austin.selectBeans;

import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.util.LocaleUtils;
import austin.util.StringUtils;

import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletRequest;

/**
 * A step choosing several locales among those offered (comma-separated codes); the choice is kept
 * as comma-separated codes in the bean's name.
 */
public class SelectLocales extends SelectBean {

    private final String offered;
    private final StringBean localesBean;

    public SelectLocales(AustinContext ctx, String offered, StringBean localesBean) {
        super(ctx, localesBean, "Locales");
        this.offered = offered;
        this.localesBean = localesBean;
    }

    public boolean isSelected() {
        return !StringUtils.isEmpty(localesBean.getName());
    }

    public void clear() {
        localesBean.setName("");
    }

    public void processRequest(ServletRequest request) {
        String[] codes = request.getParameterValues(getParamName());
        // A multi-select with nothing selected posts no values, so this also leaves the earlier
        // choice in place.
        if (codes == null) return;
        Set<Locale> chosen = LocaleUtils.getLocalesFromCSVLocaleString(null);
        Set<Locale> allowed = LocaleUtils.getLocalesFromCSVLocaleString(offered);
        for (String c : codes) {
            Locale l = LocaleUtils.getLocale(c);
            // Codes outside the offered list are dropped.
            if (allowed.contains(l)) chosen.add(l);
        }
        localesBean.setName(LocaleUtils.getCSVLocaleStringForLocales(chosen));
    }

    protected void setValue(String posted) {
    }

    protected String describe() {
        return localesBean.getName();
    }

    public String renderSelect() {
        Set<Locale> chosen = LocaleUtils.getLocalesFromCSVLocaleString(localesBean.getName());
        Set<Locale> all = LocaleUtils.getLocalesFromCSVLocaleString(offered);
        // The list shows between 2 and 10 rows; for example, 1 offered locale gives 2 rows and 25
        // give 10.
        StringBuffer b = new StringBuffer("<select class='form' multiple size=").append(Math.min(10, Math.max(2, all.size())))
            .append(" name='").append(getParamName()).append("'>");
        for (Locale l : all) {
            b.append("<option value='").append(l).append("'").append(chosen.contains(l) ? " selected" : "").append('>').append(l).append(" - ")
                .append(StringUtils.escapeForHTML(l.getDisplayName(ctx.getLocaleContext().getLocale()))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
