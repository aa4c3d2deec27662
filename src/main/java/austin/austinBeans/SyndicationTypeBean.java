package austin.austinBeans;

import austin.enum_.gen.SyndicationTypeEnum;

/** The kind of an export of a catalog; the items of a version until one is chosen. */
public class SyndicationTypeBean extends AustinBean {

    public SyndicationTypeEnum getSyndicationType() {
        // With nothing chosen, ITEM_ALL_ENUM is given rather than null.
        return isSet() ? (SyndicationTypeEnum) get() : SyndicationTypeEnum.ITEM_ALL_ENUM;
    }

    public void setSyndicationType(SyndicationTypeEnum type) {
        set(type);
        // The name shown is the kind's str text.
        setName(type == null ? "" : type.str);
    }
}
