package austin.austinBeans;

/** A view of a catalog or a hierarchy the user chose or is naming: its id (-1 for a new view) and name. */
public class CtgViewBean extends AustinBean {

    private int viewId = -1;

    public int getCtgViewId() {
        return viewId;
    }

    public void setCtgViewId(int viewId) {
        this.viewId = viewId;
        set(viewId < 0 ? null : Integer.valueOf(viewId));
    }

    public String getCtgViewName() {
        return getName();
    }

    public void setCtgViewName(String name) {
        setName(name);
    }

    public void clear() {
        super.clear();
        // Back to -1, matching the value cleared above.
        viewId = -1;
    }
}
