/*
 * Holds one row of tctg_smd_spec_map_detail as a bean with a no-argument constructor and property
 * accessors: the mapping of a source onto a destination object and node. It is the bean class that
 * GenCtgSmdSpecMapDetailTable hands to its GenTable base and returns from getByMap, where mapId
 * ties each row to its spec map.
 */
package austin.gendb;

/** One mapping of a spec map onto a destination node: a row of tctg_smd_spec_map_detail. */
public class GenCtgSmdSpecMapDetail {

    private int mapId;
    private int srcId;
    private int expressionId;
    private int dstObjId;
    private int dstNodeId;
    private String script;

    public GenCtgSmdSpecMapDetail() {
    }

    public void setMapId(int mapId) { this.mapId = mapId; }
    public int getSrcId() { return srcId; }
    public void setSrcId(int srcId) { this.srcId = srcId; }
    public int getExpressionId() { return expressionId; }
    public void setExpressionId(int expressionId) { this.expressionId = expressionId; }
    public int getDstObjId() { return dstObjId; }
    public void setDstObjId(int dstObjId) { this.dstObjId = dstObjId; }
    public int getDstNodeId() { return dstNodeId; }
    public void setDstNodeId(int dstNodeId) { this.dstNodeId = dstNodeId; }
    public String getScript() { return script; }
    public void setScript(String script) { this.script = script; }
}
