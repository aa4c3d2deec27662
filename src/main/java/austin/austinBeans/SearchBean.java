package austin.austinBeans;

/** The kind of search the user chose: 0 a search by attribute values, 1 an aggregate search over every attribute of a type. */
public class SearchBean extends AustinBean {

    public static final String[] TYPES = {"Search by attribute values", "Aggregate search"};

    public Integer getBean() {
        return (Integer) get();
    }

    public void setBean(int searchType) {
        set(Integer.valueOf(searchType));
        // A kind out of range is still stored, but with an empty name.
        setName(searchType >= 0 && searchType < TYPES.length ? TYPES[searchType] : "");
    }

    /** The kind chosen, 0 when none is. */
    public int getSearchType() {
        // With none chosen, 0, a search by attribute values, is assumed.
        return isSet() ? getBean().intValue() : 0;
    }
}
