package austin.web.webobjects;

import austin.context.AustinContext;
import austin.util.StringUtils;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.validators.IInputValidator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

/**
 * An HTML form of a page and its input controls. The page writes the form tag itself, named as the
 * Form; controls added here know the form (for their JS handles), take their values from a request
 * (populateCtrls) and check them on the client: getJSValidationCode defines the JavaScript function
 * getJSCheckFunction calls, which runs the controls' validators, shows the errors and answers
 * whether the form may be submitted.
 */
public class Form {

    private final AustinContext ctx;
    private String name;
    private final List<InputCtrl> ctrls = new ArrayList<InputCtrl>();

    public Form(AustinContext ctx, String name) {
        this.ctx = ctx;
        this.name = name;
    }

    /** A form of the given controls, filled from the request. */
    public Form(AustinContext ctx, ServletRequest request, String name, InputCtrl[] ctrls) {
        // Controls are registered before populating, so every control given here is filled from
        // the request.
        this(ctx, name);
        registerCtrls(ctrls);
        populateCtrls(request);
    }

    public String getName() {
        return name;
    }

    /**
     * The contains check keeps a control from being posted or validated twice; setForm runs either
     * way, so a re-added control still points at this form.
     */
    public void addCtrl(InputCtrl ctrl) {
        if (!ctrls.contains(ctrl)) ctrls.add(ctrl);
        ctrl.setForm(this);
    }

    public void registerCtrls(InputCtrl[] ctrls) {
        for (int i = 0; i < ctrls.length; i++) addCtrl(ctrls[i]);
    }

    public List getCtrls() {
        return ctrls;
    }

    /** Sets each control's value from the request's parameter of its name, where present. */
    public void populateCtrls(ServletRequest request) {
        for (InputCtrl c : ctrls) c.populate(request);
    }

    /** Hidden fields holding the controls' current values, to pass them on in another form. */
    public String getHidden() {
        // One hidden field per value, so a multi-value control passes on all its values and a
        // control with no values writes none.
        StringBuffer b = new StringBuffer();
        for (InputCtrl c : ctrls) {
            for (String v : c.getValues()) {
                b.append("<input type=hidden name='").append(StringUtils.escapeForHTML(c.getName())).append("' value='")
                    .append(StringUtils.escapeForHTML(v)).append("'>");
            }
        }
        return b.toString();
    }

    /** The call of the check function, true when the form's controls are valid. */
    public String getJSCheckFunction() {
        return "check_" + name + "()";
    }

    /** The JavaScript defining the check function of the form. */
    public String getJSValidationCode() {
        // Each validator renders a JavaScript function returning "" or an error message; it is
        // called at once and its messages are concatenated into s.
        StringBuffer b = new StringBuffer("function check_").append(name).append("()\n{\n    var s = '';\n");
        for (InputCtrl c : ctrls) {
            for (IInputValidator v : c.getValidators()) {
                b.append("    s += (");
                v.render(b);
                b.append(")();\n");
            }
        }
        // Any message blocks submission; showFormError is used when the page defines it, otherwise
        // alert.
        b.append("    if (s != '') { if (typeof showFormError == 'function') showFormError(s); else alert(s); return false; }\n")
            .append("    return true;\n}\n");
        return b.toString();
    }

    /** Renames the form (its controls' handles follow). */
    public void setName(String name) {
        // Handles are built from the name when asked for, so JavaScript already generated keeps
        // the old name.
        this.name = name;
    }
}
