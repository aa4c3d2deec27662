package austin.austinBeans;

/** A role the user chose: its id, and its name as the bean's name. */
public class RoleBean extends AustinBean {

    /**
     * -1 stands for no role.
     */
    private int roleId = -1;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        // A negative id stores null as the value, so no role is kept.
        this.roleId = roleId;
        set(roleId < 0 ? null : Integer.valueOf(roleId));
    }

    public String getRoleName() {
        return getName();
    }

    public void setRoleName(String roleName) {
        setName(roleName);
    }

    public void clear() {
        super.clear();
        // Runs after super.clear, so the id returns to -1 along with the rest.
        roleId = -1;
    }
}
