/*
 * Lets a step pick saved search parameters by name, limited to the catalog held in the session
 * basket. renderSelect offers a blank "(none)" option and then each name stored for that catalog.
 * setValue stores the posted name and reloads the parameters from the database, so the bean's
 * other fields follow the choice.
 */
package austin.selectBeans;

import austin.austinBeans.SearchParametersBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

/** A step choosing the saved search parameters (of the search's catalog) to start from, or none. */
public class SelectSearchParameters extends SelectBean {

    private final SearchParametersBean parameters;
    private final austin.austinBeans.CatalogBean catalogBean;

    public SelectSearchParameters(AustinContext ctx, SearchParametersBean parameters) {
        super(ctx, parameters, "Search Parameters");
        this.parameters = parameters;
        // The session's catalog bean is taken here once and kept; renderSelect reads whatever
        // catalog it holds at render time.
        this.catalogBean = austin.util.SessionBeanBasket.getCtg(ctx);
    }

    protected void setValue(String posted) throws Exception {
        parameters.setName(StringUtils.checkString(posted));
        parameters.fromDb(ctx);
    }

    protected String describe() {
        // An empty name shows as "(none)", matching the blank first option.
        return parameters.getName().length() == 0 ? "(none)" : parameters.getName();
    }

    public String renderSelect() throws Exception {
        // With no catalog chosen, -1 is passed to getNames as the catalog id.
        int ctg = catalogBean.isSet() ? catalogBean.getBean().getId() : -1;
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'><option value=''>(none)</option>");
        for (String n : SearchParametersBean.getNames(ctx, ctg)) {
            b.append("<option").append(n.equals(parameters.getName()) ? " selected" : "").append('>').append(StringUtils.escapeForHTML(n))
                .append("</option>");
        }
        return b.append("</select>").toString();
    }
}
