package trigo_element.interfaces;

import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;

import java.util.Set;

/** An attribute group (attribute collection): a named set of specs and nodes, limited to locales. */
public interface IAttrGroup extends IUnique {

    String getName();

    AttributeGroupTypeEnum getType();

    String getDescription();

    /**
     * The id of the company the group belongs to.
     */
    int getCompanyId();

    /** The locales the group is restricted to (empty: no restriction). */
    Set getLocales(AustinContext ctx) throws Exception;

    /**
     * Replaces the locales; save writes them with the group.
     */
    void setLocales(Set locales);

    /** Inserts (a new group) or updates the group and its locales. */
    void save(AustinContext ctx) throws austin.error.AustinException;
}
