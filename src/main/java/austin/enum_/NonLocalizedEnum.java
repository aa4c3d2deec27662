package austin.enum_;

/** A constant whose text is the same in every locale (a folder, a database name, a type code). */
public abstract class NonLocalizedEnum extends Enum {

    /**
     * Adds nothing to Enum; the type itself is the mark.
     */
    protected NonLocalizedEnum(int num, String db, String str) {
        super(num, db, str);
    }
}
