package austin.selectBeans;

import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.util.StringUtils;

/**
 * The step choosing a user of the company, or nobody: the bean's name becomes the user's name and
 * its type, read back by the page, the user's id (-1 for nobody); the title is the bean's type as
 * it was made.
 */
public class SelectUserID extends SelectBean {

    private final StringBean user;

    public SelectUserID(AustinContext ctx, StringBean user) {
        super(ctx, user, user.getType());
        this.user = user;
    }

    public boolean isSelected() {
        return user.getName().length() > 0;
    }

    protected void setValue(String posted) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, StringUtils.checkInt(posted, -1));
        boolean ofCompany = u != null && u.getCompanyId() == ctx.getCompanyId();
        user.setName(ofCompany ? u.getUsername() : "None");
        user.setType(ofCompany ? String.valueOf(u.getUserId()) : "-1");
    }

    public String renderSelected() {
        return isSelected() ? austin.util.StringUtils.escapeForHTML(describe()) : "";
    }

    protected String describe() {
        return user.getName();
    }

    public String renderSelect() throws Exception {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'><option value='-1'>None</option>");
        for (GenSecScuUser u : GenSecScuUserTable.getByCompanyOrderedUsername(ctx, ctx.getCompanyId())) {
            boolean chosen = isSelected() && u.getUsername().equals(user.getName());
            b.append("<option value='").append(u.getUserId()).append(chosen ? "' selected>" : "'>").append(StringUtils.escapeForHTML(u.getUsername())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
