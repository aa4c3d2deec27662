package austin.web.webobjects.controls;

import austin.context.AustinContext;

/** One radio button of a group (the controls of one name); its handle is this button's element. */
public class RadioInputCtrl extends CheckboxInputCtrl {

    public RadioInputCtrl(AustinContext ctx, String name, String value, boolean checked) {
        super(ctx, name, value, checked);
        // The id joins name and value, so each button of a group gets its own id even though the
        // buttons share a name.
        setProperty("id", name + "_" + value);
    }

    public String getJSHandle() {
        // This must build the same string as the id set in the constructor, e.g. name "size" and
        // value "L" give size_L.
        return "document.getElementById('" + name + "_" + value + "')";
    }

    protected String type() {
        return "radio";
    }
}
