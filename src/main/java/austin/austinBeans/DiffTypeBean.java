package austin.austinBeans;

/** The kinds of differences chosen (DiffTypeEnum db values joined, or the text of ALL for every kind). */
public class DiffTypeBean extends AustinBean {

    public String diff_type_ids = "";

    public void setDiffTypeIds(String ids, String names) {
        diff_type_ids = ids == null ? "" : ids;
        set(ids == null || ids.length() == 0 ? null : ids);
        setName(names);
    }

    public void clear() {
        super.clear();
        diff_type_ids = "";
    }
}
