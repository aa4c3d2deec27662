/*
 * Lets a step pick users through a popup list page. renderSelect writes a hidden user_ids field, a
 * read-only user_names field, a button that opens the popup and a setupNames script that fills
 * both fields. processRequest then stores the ids on the UserIdsBean and the names as the bean's
 * name.
 */
package austin.selectBeans;

import austin.austinBeans.UserIdsBean;
import austin.context.AustinContext;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * The step choosing users: the user list page (a popup) hands back their ids joined by '|' and
 * their names through setupNames into the fields user_ids and user_names.
 */
public class SelectUserIds extends SelectBean {

    public SelectUserIds(AustinContext ctx, UserIdsBean bean) {
        super(ctx, bean, "Users");
    }

    public void processRequest(ServletRequest request) {
        String ids = request.getParameter("user_ids");
        // Without a posted user_ids field nothing is changed, not even the names.
        if (ids == null) return;
        setValue(ids);
        // The names are stored apart from setValue; describe falls back to the ids when they are
        // empty.
        bean.setName(StringUtils.checkString(request.getParameter("user_names")));
    }

    protected void setValue(String ids) {
        ((UserIdsBean) bean).userIds = ids.trim();
    }

    protected String describe() {
        return bean.getName().length() > 0 ? bean.getName() : ((UserIdsBean) bean).userIds;
    }

    /**
     * setupNames is left for the popup to call; it finds the form through the first field named
     * user_ids.
     */
    public String renderSelect() {
        UserIdsBean b = (UserIdsBean) bean;
        return "<input type=hidden name=user_ids value='" + StringUtils.escapeForHTML(StringUtils.checkString(b.userIds)) + "'>"
            + "<input class='form' type=text size=40 readonly name=user_names value='" + StringUtils.escapeForHTML(b.getName()) + "'> "
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onClick=\"window.open('"
                + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_USER_IDS) + "', 'select_user_ids', 'width=500,height=500,scrollbars=yes');"
                + " return false\"", true)
            + "<script>function setupNames(ids, names) { var f = document.getElementsByName('user_ids')[0].form;"
            + " f.user_ids.value = ids; f.user_names.value = names; }</script>";
    }
}
