package austin.gendb;

import austin.context.AustinContext;

public class GenEvtActActionablesTable extends GenTable {

    private static final GenEvtActActionablesTable INSTANCE = new GenEvtActActionablesTable();

    private GenEvtActActionablesTable() {
        super("tevt_act_actionables", GenEvtActActionables.class);
    }

    public static GenEvtActActionablesTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenEvtActActionables actionable) throws Exception {
        return INSTANCE.insertBean(ctx, actionable);
    }

    public static GenEvtActActionables getById(AustinContext ctx, int cmpId, int id) throws Exception {
        // Scoped by company, so an id from another company finds nothing.
        return (GenEvtActActionables) INSTANCE.selectOne(ctx, "act_cmp_id = ? and act_id = ?", cmpId, id);
    }

    public static int delById(AustinContext ctx, int cmpId, int id) throws Exception {
        // Company and id must both match, as in getById.
        return INSTANCE.delete(ctx, "act_cmp_id = ? and act_id = ?", cmpId, id);
    }

    /** Removes the actionables of a type raised by one alert definition (or message). */
    public static int delByTypeDescId(AustinContext ctx, int cmpId, String type, int descId) throws Exception {
        // Removes every recipient's copy of what the definition raised, whatever its status.
        return INSTANCE.delete(ctx, "act_cmp_id = ? and act_type = ? and act_desc_sub_id = ?", cmpId, type, descId);
    }

    /** Sets the status of the actionable with the id and company of the given one. */
    public static int updStatusById(AustinContext ctx, GenEvtActActionables actionable) throws Exception {
        // Writes only act_status. Id and company must both match, so a bean with the wrong company
        // changes nothing.
        return new austin.db.Query(ctx, "update tevt_act_actionables set act_status = ? where act_id = ? and act_cmp_id = ?",
            new Object[] {actionable.getStatus(), actionable.getId(), actionable.getCmpId()}).executeUpdate();
    }

    /** A recipient's actionables of an event group and level, but those of the given status; newest first. */
    public static GenEvtActActionables[] getByRecipientGrpLvlStatus(AustinContext ctx, int cmpId, String recipientType,
            int recipientId, String group, String level, String notStatus) throws Exception {
        // Parameters follow the order in which the string pieces are joined: RECIPIENT's three,
        // then group and level, then the status to leave out.
        return (GenEvtActActionables[]) INSTANCE.select(ctx, RECIPIENT + " and act_event_group_name = ? and act_level = ?"
            + NOT_STATUS, cmpId, recipientType, recipientId, group, level, notStatus);
    }

    /** A recipient's actionables of a type raised by one alert definition, but those of the given status. */
    public static GenEvtActActionables[] getByRecipientDescIdStatus(AustinContext ctx, int cmpId, String recipientType,
            int recipientId, String type, int descId, String notStatus) throws Exception {
        return (GenEvtActActionables[]) INSTANCE.select(ctx, RECIPIENT + " and act_type = ? and act_desc_sub_id = ?"
            + NOT_STATUS, cmpId, recipientType, recipientId, type, descId, notStatus);
    }

    /** A recipient's actionables, but those of the given status. */
    public static GenEvtActActionables[] getByRecipientStatus(AustinContext ctx, int cmpId, String recipientType,
            int recipientId, String notStatus) throws Exception {
        return (GenEvtActActionables[]) INSTANCE.select(ctx, RECIPIENT + NOT_STATUS, cmpId, recipientType, recipientId,
            notStatus);
    }

    /** How many actionables of a type an alert definition raised that are not of the given status. */
    public static int countByTypeDescId(AustinContext ctx, int cmpId, String type, int descId, String notStatus) throws Exception {
        // count(*) always gives exactly one row, so [0] is always there; it holds 0 when nothing
        // matches.
        return ((int[]) new austin.db.Query(ctx, "select count(*) from tevt_act_actionables where act_cmp_id = ? and act_type = ?"
            + " and act_desc_sub_id = ? and act_status <> ?", new Object[] {cmpId, type, descId, notStatus})
            .execute(austin.db.Int1DProcessor.inst()))[0];
    }

    /**
     * Opening of the recipient queries; callers pass company, recipient type and recipient id in
     * this order.
     */
    private static final String RECIPIENT = "act_cmp_id = ? and act_recipient_type = ? and act_recipient_id = ?";
    /**
     * Holds both the status filter and the order by, so it must end the query and its parameter
     * must come last. A row with a null status is left out too, because <> against null is never
     * true.
     */
    private static final String NOT_STATUS = " and act_status <> ? order by act_time_stamp desc, act_id desc";
}
