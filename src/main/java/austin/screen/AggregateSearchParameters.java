package austin.screen;

import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;

/** A condition of an aggregate search: a predicate on a value of a type, over the attributes (nodes) of that type chosen. */
public class AggregateSearchParameters {

    private final SearchPredicateEnum predicate;
    private final String name;
    private final BasicTypeEnum type;
    private final String value;
    /**
     * Never null: it starts empty and a null given is stored as empty, so callers can loop without
     * a check.
     */
    private int[] nodeIds = new int[0];

    public AggregateSearchParameters(SearchPredicateEnum predicate, String name, BasicTypeEnum type, String value) {
        this.predicate = predicate;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public SearchPredicateEnum getPredicate() { return predicate; }
    public BasicTypeEnum getType() { return type; }
    public String getValue() { return value; }
    public int[] getNodeIdsToIncludeInSearch() { return nodeIds; }

    public void setNodeIdsToIncludeInSearch(int[] nodeIds) {
        // The caller's array is kept, not copied, so later changes to it show here.
        this.nodeIds = nodeIds == null ? new int[0] : nodeIds;
    }
}
