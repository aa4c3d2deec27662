package austin.security.gui.interfaces;

import austin.context.AustinContext;

/** Saves what a view of a role's access posted; returns a message telling what it did. */
public interface ISecurityAccessInfoViewHandler {
    /**
     * The message may hold HTML; SecurityAccessInfoViewHandler ends its own with a br tag.
     */
    String handleSecurityAccessInfo(AustinContext ctx, Object[] args) throws Exception;
}
