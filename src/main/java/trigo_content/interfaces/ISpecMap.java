package trigo_content.interfaces;

import austin.enum_.gen.SpecMapType;
import trigo_element.interfaces.ISpecDriven;

import java.util.ArrayList;

/**
 * A spec map: how the attributes of a destination object (spec or catalog) are computed from a
 * source object's: per destination node, a source node and/or a script.
 */
public interface ISpecMap {

    SpecMapType getMapType();

    /**
     * A spec or a catalog, as is the destination.
     */
    ISpecDriven getSrcObject();

    ISpecDriven getDstObject();

    /**
     * When toDB inserts the map (mode 0) and this name is taken, toDB returns 0.
     */
    void setName(String name);

    /** The source's attributes (CategorySpecAttrib) in the order of its spec; withoutRoot leaves the root out. */
    ArrayList getOrderedSrcObjectNodes(boolean withoutRoot);

    /** The destination's attributes (CategorySpecAttrib) in the order of its spec. */
    ArrayList getOrderedDstObjectNodes(boolean withoutRoot);

    /**
     * Maps a destination node from a source node (of source object srcObjId) and/or a script; with
     * neither (ids -1, no script) the destination node is not mapped.
     */
    void addMapping(int srcObjId, int srcNodeId, int dstObjId, int dstNodeId, String script);

    /** Writes the map: 0 inserts it (0 returned when its name is taken), 1 deletes it, 2 updates it. */
    int toDB(int mode) throws Exception;

    /**
     * Adds to the table a row per destination attribute (and per new one, CategorySpecAttrib):
     * its source attribute (fields ita_&lt;id&gt; "ctg|spec|node" and ita_&lt;id&gt;_name), its
     * script (ita_&lt;id&gt;_script), its name and type; readOnly shows them without fields.
     */
    void displayAddModTable(austin.jspTools.TableBean table, String formName, boolean readOnly, ArrayList newAttribs, boolean allowAdd)
        throws Exception;

    /** The script of the table's links. */
    String displayJS();
}
