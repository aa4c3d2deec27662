package austin.per.modules;

import austin.context.AustinContext;
import austin.enum_.gen.RequestStatusEnum;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;

/** Approval requests as the home page and the consoles show them. */
public class ApprovalModule {

    /** The image of a request's status, its text being the status; null for no status. */
    public static MessageBundle.Image getStatusImage(AustinContext ctx, RequestStatusEnum status) {
        if (status == null) return null;
        int key;
        // Any status other than approved, rejected or cancelled shows the pending image.
        if (status == RequestStatusEnum.APPROVED_ENUM) key = ResourceList.ALERTS_IMAGE_ACTIONABLE_AUTHORIZE;
        else if (status == RequestStatusEnum.REJECTED_ENUM) key = ResourceList.ALERTS_IMAGE_ACTIONABLE_REJECT;
        else if (status == RequestStatusEnum.CANCELED_ENUM) key = ResourceList.COMMON_MAP_CANCEL;
        else key = ResourceList.ALERTS_IMAGE_ACTIONABLE_PEND;
        // Only the image's source comes from the bundle; the alt text is the status's own text.
        return new MessageBundle.Image(ctx.getImage(key).getSrc(), status.toString(ctx), null);
    }
}
