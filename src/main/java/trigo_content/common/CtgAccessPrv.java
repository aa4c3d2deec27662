package trigo_content.common;

import austin.context.AustinContext;
import austin.gendb.GenSecCapCtgAccessPrv;
import austin.gendb.GenSecCapCtgAccessPrvTable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import trigo_content.interfaces.ICtgAccessPrv;
import trigo_element.interfaces.IContainer;

/** The access privileges of a role in a container, kept as rows of tsec_cap_ctg_access_prv. */
public class CtgAccessPrv implements ICtgAccessPrv {

    private final AustinContext ctx;
    private final IContainer container;
    private final int roleId;
    /**
     * Id (String) to AttrGroupHolder. Insertion order becomes the seq order in toDB.
     */
    private final LinkedHashMap attrGroups = new LinkedHashMap();

    /**
     * @param attrGroupHolders the collections, id (String) to AttrGroupHolder, in order
     * @param chosen whether they are the ones a user chose (to write) rather than the ones written
     */
    public CtgAccessPrv(AustinContext ctx, IContainer container, int roleId, Map attrGroupHolders, boolean chosen) {
        this.ctx = ctx;
        this.container = container;
        this.roleId = roleId;
        // Entries are copied, so later changes to the caller's map do not reach this object. A
        // null map leaves it empty.
        if (attrGroupHolders != null) attrGroups.putAll(attrGroupHolders);
    }

    /** The privileges written for the role in the container. */
    static CtgAccessPrv read(AustinContext ctx, IContainer container, int roleId) throws Exception {
        Map holders = new LinkedHashMap();
        for (GenSecCapCtgAccessPrv cap : GenSecCapCtgAccessPrvTable.getByContainerRole(ctx, CtgView.containerType(container),
                container.getId(), roleId)) {
            // String keys match the lookup by String.valueOf(id) in CtgView.filter.
            holders.put(String.valueOf(cap.getAttrGroupId()), new AttrGroupHolder(cap.getAttrGroupId(), cap.getPermission()));
        }
        return new CtgAccessPrv(ctx, container, roleId, holders, false);
    }

    public IContainer getContainer() {
        return container;
    }

    public int getRoleId() {
        return roleId;
    }

    public HashMap getHmAttrGroupHolder() {
        // Returns the live map; changes made to it are what toDB writes.
        return attrGroups;
    }

    public void toDB(int mode) throws Exception {
        String type = CtgView.containerType(container);
        // All rows of the role in the container are deleted before rewriting, so holders removed
        // from the map are dropped. Seq restarts at 0.
        GenSecCapCtgAccessPrvTable.delete(ctx, type, container.getId(), roleId);
        int seq = 0;
        for (Object o : attrGroups.values()) {
            AttrGroupHolder h = (AttrGroupHolder) o;
            GenSecCapCtgAccessPrv cap = new GenSecCapCtgAccessPrv();
            cap.setCompanyId(ctx.getCompanyId());
            cap.setContainerType(type);
            cap.setContainerId(container.getId());
            cap.setRoleId(roleId);
            cap.setAttrGroupId(h.getAttrGroupId());
            cap.setPermission(h.getPermission());
            cap.setSeq(seq++);
            GenSecCapCtgAccessPrvTable.insert(ctx, cap);
        }
        // Views filtered with the old privileges must be dropped; clearing also advances the
        // generation.
        CtgView.clearSelectionACGCache();
    }
}
