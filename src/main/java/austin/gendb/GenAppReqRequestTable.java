/*
 * Gives static access to the tapp_req_request table through one shared GenTable instance bound to
 * GenAppReqRequest, so callers never construct it. getSequence supplies new ids, insertAll and
 * updateAll write whole rows, and getById reads one row of a company.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenAppReqRequestTable extends GenTable {

    private static final GenAppReqRequestTable INSTANCE = new GenAppReqRequestTable();

    /**
     * Private, so INSTANCE stays the only object for this table.
     */
    private GenAppReqRequestTable() {
        super("tapp_req_request", GenAppReqRequest.class);
    }

    public static GenAppReqRequestTable inst() {
        return INSTANCE;
    }

    /** A new id for a request. */
    public static int getSequence(AustinContext ctx) throws Exception {
        return nextId(ctx);
    }

    public static int insertAll(AustinContext ctx, GenAppReqRequest request) throws Exception {
        return INSTANCE.insertBean(ctx, request);
    }

    /** Writes every field of the request with the id of the given one. */
    public static int updateAll(AustinContext ctx, GenAppReqRequest request) throws Exception {
        return INSTANCE.updateBean(ctx, request, "req_id = ?", request.getId());
    }

    /**
     * Filters on the company as well as the id, so an id that belongs to another company does not
     * match. An AustinException passes through unchanged; any other failure is wrapped with the
     * request id in its message.
     */
    public static GenAppReqRequest getById(AustinContext ctx, int cmpId, int id) throws austin.error.AustinException {
        try {
            return (GenAppReqRequest) INSTANCE.selectOne(ctx, "req_cmp_id = ? and req_id = ?", cmpId, id);
        } catch (austin.error.AustinException e) {
            throw e;
        } catch (Exception e) {
            throw new austin.error.AustinException("cannot read the request " + id, e);
        }
    }
}
