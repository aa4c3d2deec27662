package austin.security.gui.interfaces;

import austin.context.AustinContext;

/** A view of what a role may access; the arguments depend on the view. */
public interface ISecurityAccessInfoView {
    /**
     * The order and types of args are set by each view, not by this interface.
     */
    String getView(AustinContext ctx, Object[] args) throws Exception;
}
