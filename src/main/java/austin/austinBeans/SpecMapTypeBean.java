package austin.austinBeans;

import austin.context.AustinContext;

/**
 * The kind of spec map the user works on (a SpecMapType db value), with the beans of its source
 * and destination specs and catalogs: choosing another kind forgets them.
 */
public class SpecMapTypeBean extends AustinBean {

    /**
     * Empty until setEnds, so a change of kind clears nothing before then.
     */
    private AustinBean[] ends = new AustinBean[0];

    /** The beans of the map's ends, forgotten when the kind changes. */
    public void setEnds(AustinBean[] ends) {
        this.ends = ends;
    }

    public boolean isSet() {
        // Set means a kind is named; the stored value plays no part.
        return getName().length() > 0;
    }

    public void setName(AustinContext ctx, String type) {
        // Only a different kind clears the ends; choosing the same kind again keeps them.
        if (!getName().equals(type)) {
            for (AustinBean b : ends) b.clear();
        }
        setName(type);
    }
}
