package trigo_workflow.common;

import austin.context.AustinContext;
import austin.enum_.gen.WorkflowPerformerTypeEnum;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;

/** A performer of a workflow step or an administrator of a collaboration area: a user or a role. */
public class WorkflowPerformer {

    private final AustinContext ctx;
    private final int id;
    private final String name;
    private final WorkflowPerformerTypeEnum type;

    public WorkflowPerformer(AustinContext ctx, int id, String name, WorkflowPerformerTypeEnum type) {
        this.ctx = ctx;
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** The user or role id. */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public WorkflowPerformerTypeEnum getType() {
        return type;
    }

    /** The user a user performer is (null for a role). */
    public GenSecScuUser getUserDBPerformer() throws Exception {
        // A database read on each call.
        return type == WorkflowPerformerTypeEnum.USER_ENUM ? GenSecScuUserTable.getById(ctx, id) : null;
    }

    /** Whether a user of the company is this performer: the user, or a user of the role. */
    public boolean isPerformer(int userId, int companyId) throws Exception {
        // A user performer matches on the id alone; companyId is not used.
        if (type == WorkflowPerformerTypeEnum.USER_ENUM) return id == userId;
        GenSecRolRole[] roles = ctx.getSecurityContext().getRolesForUser(userId, companyId);
        // A null role list counts as no roles.
        for (int i = 0; roles != null && i < roles.length; i++) if (roles[i].getRoleId() == id) return true;
        return false;
    }
}
