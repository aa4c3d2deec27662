package trigo_content.common;

/**
 * An attribute collection as a view or an access privilege holds it: the collection's id and
 * whether its attributes are shown only (V) or editable (E).
 */
public class AttrGroupHolder {

    public static final String VIEW = "V";
    public static final String EDIT = "E";

    private final int attrGroupId;
    private final String permission;

    public AttrGroupHolder(int attrGroupId, String permission) {
        this.attrGroupId = attrGroupId;
        // Anything but exactly "E" becomes V, including null and "e".
        this.permission = EDIT.equals(permission) ? EDIT : VIEW;
    }

    public int getAttrGroupId() {
        return attrGroupId;
    }

    /** V or E. */
    public String getPermission() {
        return permission;
    }

    public boolean isEditable() {
        // Compares against the normalised value, so it agrees with getPermission.
        return EDIT.equals(permission);
    }
}
