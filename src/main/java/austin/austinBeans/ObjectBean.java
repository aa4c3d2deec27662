package austin.austinBeans;

/** Any object a page keeps in the session for its next requests (e.g. the SQL history of the query page). */
public class ObjectBean extends AustinBean {

    public Object getBean() {
        return get();
    }

    /**
     * Any object is kept, and getBean returns it uncast, as stored.
     */
    public void setBean(Object bean) {
        set(bean);
    }
}
