package austin.selectBeans;

import javax.servlet.ServletRequest;

/**
 * One step of a SelectBeanManager: the choice of one value (a catalog, a script, a name...), kept in
 * an austin bean of the session. Most select beans extend SelectBean.
 */
public interface ISelectBean {

    /** The label of the step. */
    String getTitle();

    /** Whether the step's value has been chosen. */
    boolean isSelected();

    /** Forgets the chosen value. */
    void clear();

    /** Takes the chosen value from the request the step's form posted. */
    void processRequest(ServletRequest request) throws Exception;

    /** The inputs choosing the value, put inside the manager's form. */
    String renderSelect() throws Exception;

    /** The chosen value as the user reads it. */
    String renderSelected() throws Exception;
}
