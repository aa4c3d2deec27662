/*
 * Saves the screen boxes posted from ScreenAccessView for a role in the default object group, and
 * returns a message, or "" when nothing was saved.
 */
package austin.security.gui.common;

import austin.context.AustinContext;
import austin.gendb.GenSecOacObjectAction;
import austin.locale.AustinPage;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.gui.interfaces.ISecurityAccessInfoViewHandler;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** Saves the boxes of ScreenAccessView: the role views the checked screens, and no other. */
public class ScreenAccessViewHandler implements ISecurityAccessInfoViewHandler {

    /** args: the request, doit2, role id. */
    public String handleSecurityAccessInfo(AustinContext ctx, Object[] args) throws Exception {
        HttpServletRequest request = (HttpServletRequest) args[0];
        int roleId = ((Integer) args[2]).intValue();
        // Without the SHOWN marker, a form that never showed the boxes would post none, and saving
        // would take away every screen.
        if (!"true".equals(request.getParameter(ScreenAccessView.SHOWN)) || !ObjectTypeActionsView.isEditable(ctx, roleId)) return "";
        List<GenSecOacObjectAction> screens = new ArrayList<GenSecOacObjectAction>();
        // Screens are collected in the same order and with the same view actions the view used for
        // its boxes.
        for (AustinPage page : ScreenAccessView.getScreens()) screens.add(ScreenAccessView.getViewAction(page));
        String obg = Integer.toString(((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId());
        // The full list and the checked subset are both passed, so screens left unchecked lose
        // their grant.
        SecurityAccessInfoViewHandler.saveDefaultGroup(ctx, roleId, screens, ObjectTypeActionsView.getChecked(request, screens, obg));
        return "The screens of the role were updated.";
    }
}
