package trigo_element.interfaces;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.NodeTypeEnum;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A node of a spec: an attribute (or a group of attributes) at a path, with its facets
 * (SchemaFacetEnum: TYPE, MAX_LENGTH, MIN_OCCURRENCE, MAX_OCCURRENCE, enumerations, rules...).
 * getName is the last part of the path.
 */
public interface INode extends IUnique, INamed {

    /**
     * The full path from the root, with names joined by "/".
     */
    String getPath();

    ISpec getSpec();

    int getSpecId();

    /** The parent node, null for the root. */
    INode getParent();

    /** The child nodes in their order. */
    List getChildren();

    /**
     * The node's position among its siblings.
     */
    int getOrder();

    NodeTypeEnum getNodeType();

    /** The type of the attribute's values; STRING when none is set. */
    BasicTypeEnum getAttrType();

    /** A facet's value: a String, or for an enumeration the first of its values; null if unset. */
    Object getAttributeValue(String name);

    /** A facet's values: the live collection of an enumeration, else a list of its one value. */
    Collection getAttributeValues(String name);

    /** Every facet set: a String, or a Collection for an enumeration. */
    Map getAttributes();

    String getDefaultValue();

    /** The maximum length, 0 for none. */
    int getMaxLength();

    /**
     * A minimum of 1 or more makes the node required.
     */
    int getMinOccurrence();

    /** The maximum occurrence (1 when unset). */
    int getMaxOccurrence();

    /** Whether a value must be given: a min occurrence of 1 or more. */
    boolean isRequired();

    /**
     * A localized node is hidden from users who hold no locale (bDisplayNodeForLocale).
     */
    boolean isLocalized();

    /** Whether a user holding these locales sees the node: one not localized always, a localized one when the user holds a locale. */
    default boolean bDisplayNodeForLocale(austin.context.AustinContext ctx, java.util.Set locales) {
        // Only whether the set is empty matters, not which locales it holds; locales must not be
        // null.
        return !isLocalized() || !locales.isEmpty();
    }

    /** The name shown for the node in entries: its path below the root. */
    String getEntryNodeDisplayName(AustinContext ctx);

    /**
     * The node's path from the root as a user of a container reads it (the names shown); an
     * AustinException when the node is not of the container's spec.
     */
    String getFullLocalizedPath(IContainer container, AustinContext ctx) throws austin.error.AustinException;
}
