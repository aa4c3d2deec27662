-- The database of the application, created at the first start, and its seed data: one company
-- (code "acme"), whose administrator "admin" (password "admin") has a role granted every object
-- action; the actions and the grants are added by ObjectActionInfo.seedActions.

create sequence austin_seq start with 1000;

-- security: companies, users, roles and what the roles grant
create table tsec_cmp_company (
    cmp_company_id int primary key,
    cmp_company_code varchar(64) not null unique,
    cmp_company_name varchar(256) not null,
    cmp_company_type varchar(64),
    cmp_default_obg_id int
);

create table tsec_scu_user (
    scu_user_id int primary key,
    scu_company_id int not null,
    scu_username varchar(64) not null,
    scu_password varchar(128),
    scu_first_name varchar(128),
    scu_last_name varchar(128),
    scu_user_title varchar(128),
    scu_user_phone varchar(64),
    scu_user_fax varchar(64),
    scu_user_email varchar(256),
    scu_user_address varchar(1024),
    scu_notify_email varchar(256),
    scu_log_flag int default 0 not null,
    scu_logged_in int default 0 not null,
    unique (scu_company_id, scu_username)
);

create table tsec_rol_role (
    rol_role_id int primary key,
    rol_company_id int not null,
    rol_role_name varchar(128) not null,
    rol_role_desc varchar(1024)
);

create table tsec_urm_user_role_map (
    urm_user_id int not null,
    urm_role_id int not null,
    urm_company_id int not null,
    primary key (urm_user_id, urm_role_id)
);

create table tsec_obg_object_group (
    obg_id int primary key,
    obg_company_id int not null,
    obg_name varchar(256) not null,
    obg_description varchar(1024)
);

create table tsec_oac_object_action (
    oac_id int primary key,
    oac_name varchar(256) not null unique,
    oac_object_type varchar(128) not null
);

create table tsec_cma_cap_role_object_map (
    cma_company_id int not null,
    cma_role_id int not null,
    cma_obg_id int not null,
    cma_oac_id int not null,
    primary key (cma_role_id, cma_obg_id, cma_oac_id)
);

create table tsec_log_useractivity (
    log_user_id int not null,
    log_company_id int not null,
    log_page_id int not null,
    log_date timestamp not null
);

create table tsec_rsm_role_to_script_map (
    rsm_company_id int not null,
    rsm_role_id int not null,
    rsm_script_name varchar(512) not null
);

-- personalisation: user settings, home pages and the modules on them
create table tper_ust_user_setting (
    ust_user_id int not null,
    ust_name varchar(128) not null,
    ust_instance varchar(128) not null,
    ust_value varchar(4000),
    primary key (ust_user_id, ust_name, ust_instance)
);

create table tper_hpg_home_page (
    hpg_page_id int primary key,
    hpg_user_id int not null,
    hpg_page_name varchar(256) not null
);

create table tper_prf_preferences (
    prf_instance_id int primary key,
    prf_page_id int not null,
    prf_module_name varchar(128) not null,
    prf_sequence int default 0 not null,
    prf_minimized int default 0 not null
);

create table tper_prm_module_param (
    prm_instance_id int not null,
    prm_name varchar(128) not null,
    prm_value varchar(4000)
);

-- performance profiles of the pages
create table tpfm_ppr_profile (
    ppr_profile_id int primary key,
    ppr_company_id int not null,
    ppr_user_id int not null,
    ppr_name varchar(512) not null,
    ppr_start timestamp not null,
    ppr_elapsed bigint not null
);

create table tpfm_pfm_performance (
    pfm_profile_id int not null,
    pfm_seq int not null,
    pfm_name varchar(512) not null,
    pfm_depth int not null,
    pfm_offset bigint not null,
    pfm_elapsed bigint not null,
    pfm_count int not null,
    primary key (pfm_profile_id, pfm_seq)
);

-- events: the queue the pages put events on, read by the event processor
create table tevt_evq_event_queue (
    evq_id int primary key,
    evq_type varchar(128) not null,
    evq_message varchar(4000),
    evq_params varchar(4000),
    evq_company_id int not null,
    evq_user_id int not null,
    evq_date timestamp not null,
    evq_processed int default 0 not null
);

-- specs: each spec's row, its attributes (spa), its attribute tree (nodes, node attributes, the
-- parent/child hierarchy), attribute groups and their members, spec maps. The versioned rows are
-- valid from their version_id to their next_version_id; current rows have next_version_id 999999999.
-- The pages' SQL reads them under their short names (spc, nod, noa, noh, spa, agr, agn, agd).
create table tctg_spc_specification (
    spc_id int primary key,
    spc_company_id int not null,
    spc_name varchar(512) not null,
    spc_version_id int not null
);

create table tctg_spa_spec_attribute (
    spa_spec_id int not null,
    spa_name varchar(128) not null,
    spa_value varchar(4000),
    spa_version_id int not null,
    spa_next_version_id int not null
);

create table tctg_nod_node (
    nod_id int not null,
    nod_spec_id int not null,
    nod_name varchar(2000) not null,
    nod_type varchar(32) not null,
    nod_version_id int not null,
    nod_next_version_id int not null,
    primary key (nod_id, nod_version_id)
);

create table tctg_noa_node_attribute (
    noa_node_id int not null,
    noa_spec_id int not null,
    noa_name varchar(128) not null,
    noa_value varchar(4000),
    noa_seq int not null,
    noa_version_id int not null,
    noa_next_version_id int not null
);

create table tctg_noh_node_hierarchy (
    noh_spec_id int not null,
    noh_parent_node_id int not null,
    noh_child_node_id int not null,
    noh_order int not null,
    noh_version_id int not null,
    noh_next_version_id int not null
);

create table tctg_atg_attr_group (
    atg_id int primary key,
    atg_company_id int not null,
    atg_name varchar(256) not null,
    atg_type varchar(64) not null,
    atg_description varchar(2000)
);

create table tctg_agl_attr_group_locale (
    agl_attr_group_id int not null,
    agl_locale varchar(32) not null,
    agl_version_id int not null,
    agl_next_version_id int not null
);

-- agn_included: L = listed node, D = node of a dynamic selection, R = the whole spec (its nodes now
-- and later), N = a node left out of such a spec.
create table tctg_agn_attr_group_node (
    agn_attr_group_id int not null,
    agn_spec_id int not null,
    agn_node_id int not null,
    agn_included char(1) not null,
    agn_version_id int not null,
    agn_next_version_id int not null
);

create table tctg_smp_spec_map (
    smp_id int primary key,
    smp_company_id int not null,
    smp_name varchar(512) not null,
    smp_type varchar(64) not null,
    smp_src_id int not null,
    smp_dst_id int not null,
    smp_version_id int not null
);

create table tctg_smd_spec_map_detail (
    smd_map_id int not null,
    smd_src_id int not null,
    smd_expression_id int not null,
    smd_dst_obj_id int not null,
    smd_dst_node_id int not null,
    smd_script varchar(4000)
);

create view spc as select * from tctg_spc_specification;
create view spa as select * from tctg_spa_spec_attribute;
create view nod as select * from tctg_nod_node;
create view noa as select * from tctg_noa_node_attribute;
create view noh as select * from tctg_noh_node_hierarchy;
create view agn as select * from tctg_agn_attr_group_node;
create view agr as select atg_id agr_attr_group_id, atg_company_id agr_company_id, atg_name agr_attr_group_name,
    atg_type agr_attr_group_type, atg_description agr_attr_group_desc from tctg_atg_attr_group;
-- the current member nodes of each attribute group
create view agd as
    select agn_attr_group_id agd_attr_group_id, agn_spec_id agd_spec_id, agn_node_id agd_node_id
      from tctg_agn_attr_group_node where agn_included in ('L', 'D') and agn_next_version_id = 999999999
    union
    select a.agn_attr_group_id, a.agn_spec_id, n.nod_id from tctg_agn_attr_group_node a, tctg_nod_node n
     where a.agn_included = 'R' and a.agn_next_version_id = 999999999
       and n.nod_spec_id = a.agn_spec_id and n.nod_next_version_id = 999999999
       and not exists (select 1 from tctg_agn_attr_group_node x where x.agn_attr_group_id = a.agn_attr_group_id
                       and x.agn_node_id = n.nod_id and x.agn_included = 'N' and x.agn_next_version_id = 999999999);

-- toolkit and utility pages: table settings of the users, their links
create table tper_ucs_user_console_setting (
    ucs_company_id int not null,
    ucs_user_id int not null,
    ucs_page_id varchar(128) not null,
    ucs_page_size int default 20 not null,
    ucs_sort_data varchar(512),
    ucs_hide_columns varchar(2000),
    primary key (ucs_company_id, ucs_user_id, ucs_page_id)
);

create table tdoc_dat_doc_attribute (
    dat_path varchar(1024) not null,
    dat_name varchar(128) not null,
    dat_value varchar(4000),
    primary key (dat_path, dat_name)
);

create table tsec_lnk_mylinks (
    lnk_company_id int not null,
    lnk_user_id int not null,
    lnk_link varchar(4000) not null,
    lnk_date timestamp not null
);

-- users, roles, companies and screen access
alter table tsec_scu_user add column scu_enabled int default 1 not null;
alter table tsec_cmp_company add column cmp_locales varchar(4000);

create table tsec_rat_role_attributes (
    rat_company_id int not null,
    rat_role_id int not null,
    rat_name varchar(256) not null,
    rat_attr_value varchar(4000),
    primary key (rat_role_id, rat_name)
);

create table tsec_ogt_obg_object_type (
    ogt_company_id int not null,
    ogt_obg_id int not null,
    ogt_object_type varchar(128) not null,
    primary key (ogt_obg_id, ogt_object_type)
);

create table tevt_ecp_event_cmp_pref (
    ecp_company_id int not null,
    ecp_event_name varchar(128) not null,
    primary key (ecp_company_id, ecp_event_name)
);

-- queues: message queues, their message types and messages; web services and their calls
create table tque_mqu_queue (
    mqu_queue_id int primary key,
    mqu_company_id int not null,
    mqu_name varchar(256) not null,
    mqu_desc varchar(4000),
    mqu_protocol varchar(32) not null,
    mqu_sync_script_path varchar(1024),
    unique (mqu_company_id, mqu_name)
);

create table tque_msd_message_definition (
    msd_type_id int primary key,
    msd_company_id int not null,
    msd_queue_id int not null references tque_mqu_queue (mqu_queue_id) on delete cascade,
    msd_name varchar(256) not null,
    unique (msd_queue_id, msd_name)
);

create table tque_mtd_queue_msg_type_detail (
    mtd_type_id int not null references tque_msd_message_definition (msd_type_id) on delete cascade,
    mtd_company_id int not null,
    mtd_attr_name varchar(64) not null,
    mtd_value varchar(4000),
    primary key (mtd_type_id, mtd_company_id, mtd_attr_name)
);

create table tque_msg_message (
    msg_message_id int primary key,
    msg_company_id int not null,
    msg_queue_id int not null references tque_mqu_queue (mqu_queue_id) on delete cascade,
    msg_type_id int not null references tque_msd_message_definition (msd_type_id) on delete cascade,
    msg_arrival_time timestamp not null,
    msg_doc_path varchar(1024),
    msg_protocol_rsp_path varchar(1024),
    msg_processable varchar(8)
);

create table twbs_wbs_webservice (
    wbs_id int primary key,
    wbs_company_id int not null,
    wbs_name varchar(256) not null,
    wbs_desc varchar(4000),
    wbs_protocol varchar(32) not null,
    wbs_style varchar(32) not null,
    wbs_store_incoming int not null,
    wbs_store_outgoing int not null,
    wbs_deployed int not null,
    wbs_impl_script_path varchar(1024),
    wbs_wsdl_doc_path varchar(1024),
    unique (wbs_company_id, wbs_name)
);

create table twbs_wtr_transaction (
    wtr_id int primary key,
    wtr_company_id int not null,
    wtr_wbs_id int not null references twbs_wbs_webservice (wbs_id) on delete cascade,
    wtr_arrival_time timestamp not null,
    wtr_incoming_path varchar(1024),
    wtr_outgoing_path varchar(1024)
);

-- alerts: alert definitions on events, who they go to, the raised alerts and actionables, the
-- audit log of the events, approval requests, and the object groups and audit trail of the documents
create table tevt_ald_alert_description (
    ald_arl_desc_id int primary key,
    ald_enabled varchar(8) not null,
    ald_user_id int not null,
    ald_cmp_id int not null,
    ald_event_name varchar(128) not null,
    ald_condition varchar(4000),
    ald_alert_description varchar(1024)
);

create table tevt_ads_alert_subscription (
    ads_desc_id int primary key,
    ads_user_id_list varchar(4000),
    ads_cmp_id int not null,
    ads_dist_grps varchar(4000),
    ads_dists varchar(4000)
);

create table tevt_act_actionables (
    act_id int primary key,
    act_cmp_id int not null,
    act_type varchar(64),
    act_recipient_type varchar(64),
    act_recipient_id int,
    act_status varchar(64) not null,
    act_level varchar(8) not null,
    act_event_group_name varchar(256),
    act_event_name varchar(256),
    act_text varchar(4000),
    act_time_stamp timestamp not null,
    act_desc_sub_id int,
    act_queue_id int default -1 not null
);

create view tevt_acm_actionable_messages as
    select act_id acm_id, act_cmp_id acm_cmp_id, act_queue_id acm_queue_id, act_event_group_name acm_type,
        act_level acm_state, act_text acm_text, act_time_stamp acm_time_stamp, act_status acm_status
    from tevt_act_actionables;

create table taud_alo_audit_log (
    alo_id int primary key,
    alo_cmp_id int not null,
    alo_user_id int not null,
    alo_event_name varchar(128) not null,
    alo_timestamp timestamp not null,
    alo_description varchar(4000)
);

create table tapp_req_request (
    req_id int primary key,
    req_cmp_id int not null,
    req_type varchar(64),
    req_status varchar(64),
    req_approver_id int,
    req_requester_id int,
    req_request_date timestamp,
    req_request_txt varchar(4000),
    req_response_txt varchar(4000),
    req_response_date timestamp
);

-- the distributions: where the generated files and alerts of a company go (dis_distribution_type
-- a LocModeEnum: a folder, a mail, an upload by FTP or HTTP, a script), and named groups of them
create table tsyn_dis_distribution (
    dis_distribution_id int primary key,
    dis_company_id int not null,
    dis_distribution_name varchar(256) not null,
    dis_distribution_type varchar(64),
    dis_email varchar(1024),
    dis_hostname varchar(1024),
    dis_userid varchar(256),
    dis_password varchar(256),
    dis_path varchar(1024)
);

create table tsyn_dgr_distribution_group (
    dgr_distribution_group_id int primary key,
    dgr_company_id int not null,
    dgr_distribution_group_name varchar(256) not null
);

create table tsyn_dgm_distribution_group_map (
    dgm_distribution_group_id int not null,
    dgm_distribution_id int not null
);

create table tdoc_doc_document (
    doc_path varchar(1024) primary key,
    doc_object_group_id int not null
);

create table tdoc_dad_docstore_audit (
    dad_id int primary key,
    dad_cmp_id int not null,
    dad_doc_path varchar(1024) not null,
    dad_type varchar(16) not null,
    dad_date timestamp not null,
    dad_user_id int not null
);

-- administration tools: snapshots of the page times (AustinPerformance.flushToDb); a snapshot's
-- figures are rows of tpfm_pfm_performance under pfm_profile_id = pfi_index, one per page
-- (pfm_seq = page id, pfm_elapsed = total time, pfm_count = visits, with pfm_max and pfm_min)
create table tpfm_pfi_perf_index (
    pfi_index int primary key,
    pfi_info varchar(512) not null,
    pfi_date timestamp not null
);
alter table tpfm_pfm_performance add column pfm_max bigint;
alter table tpfm_pfm_performance add column pfm_min bigint;

-- administration tools: the names Oracle gives its plan table and dictionary views, which the
-- database pages query: the plans of the query page (filled by austin_explain_plan), and the
-- tables (with their row counts) and indexes of the schema; the documents of the document store
-- with their sizes (austin_docstore_files), for the blob sizes page
create table plan_table (
    statement_id varchar(64) not null,
    plan_line int not null,
    operation varchar(4000)
);
create alias austin_explain_plan for "austin.util.SQLConstJSP.explainPlan";
create alias austin_docstore_files for "austin.util.SQLConstJSP.docstoreFiles";
create view user_tables as select table_name, row_count_estimate num_rows from information_schema.tables
    where table_schema = schema() and table_type = 'BASE TABLE';
create view user_indexes as select index_name, table_name from information_schema.indexes
    where table_schema = schema();

-- administration tools: the purchase orders the usage report counts per supplier company
create table tpor_por_purchase_order (
    por_id int primary key,
    por_sup_company_id int not null
);

-- catalogs and items. A catalog (ctg) is a container of items on a spec, with attributes
-- (coa, shared with the hierarchies) and versions (ver, with the hierarchies): the latest version of a container is open,
-- its changes are written in it; the others are frozen. Item rows (itm), their attribute values (ita)
-- and their categories (icm) are valid from their version_id to their next_version_id; current rows
-- have next_version_id 999999999, a row changed in the open version is closed at the version before
-- it. Catalog links (cgm), saved selections (sel) and search parameters (ssp) and the saved
-- windows of the left pane (lft). A catalog's code (ctg_catalog_cd), which its items name as their
-- container, is its id; its type (ctg_type) a CatalogTypeEnum.
create table tctg_ctg_catalog (
    ctg_id int primary key,
    ctg_company_id int not null,
    ctg_name varchar(512) not null,
    ctg_spec_id int not null,
    ctg_object_group_id int not null,
    ctg_catalog_cd int generated always as (ctg_id),
    ctg_type varchar(32) default 'CATALOG' not null
);

create table tctg_ver_version (
    ver_id int primary key,
    ver_company_id int not null,
    ver_container_id int not null,
    ver_container_type varchar(32) not null,
    ver_type varchar(64) not null,
    ver_name varchar(256),
    ver_date timestamp not null
);

create table tctg_coa_container_attribute (
    coa_container_id int not null,
    coa_name varchar(256) not null,
    coa_value varchar(4000),
    coa_seq int not null
);

create table tctg_itm_item (
    itm_company_id int not null,
    itm_container_id int not null,
    itm_id int not null,
    itm_primary_key varchar(4000),
    itm_version_id int not null,
    itm_next_version_id int not null
);

create table tctg_ita_item_attributes (
    ita_company_id int not null,
    ita_catalog_id int not null,
    ita_item_id int not null,
    ita_node_id int not null,
    ita_occurrence int not null,
    ita_value varchar(4000),
    ita_version_id int not null,
    ita_next_version_id int not null
);

create table tctg_icm_item_category_map (
    icm_company_id int not null,
    icm_catalog_id int not null,
    icm_item_id int not null,
    icm_category_tree_id int not null,
    icm_category_id int not null,
    icm_version_id int not null,
    icm_next_version_id int not null
);

create table tctg_cgm_catalog_catalog_map (
    cgm_company_id int not null,
    cgm_src_ctg_id int not null,
    cgm_src_node_id int not null,
    cgm_dst_ctg_id int not null,
    cgm_dst_node_id int not null,
    cgm_version_id int not null,
    cgm_next_version_id int not null
);

create table tctg_sel_selection (
    sel_selection_id int primary key,
    sel_company_id int not null,
    sel_catalog_id int not null,
    sel_category_tree_id int not null,
    sel_name varchar(512) not null,
    sel_rule varchar(4000)
);

create table tctg_ssp_search_parameters (
    ssp_company_id int not null,
    ssp_catalog_id int not null,
    ssp_name varchar(256) not null,
    ssp_seq int not null,
    ssp_attribute varchar(4000) not null,
    ssp_negate varchar(8) not null,
    ssp_predicate varchar(64) not null,
    ssp_value varchar(4000)
);

create table tper_lft_leftnav (
    lft_company_id int not null,
    lft_user_id int not null,
    lft_window_id int primary key,
    lft_module_moniker varchar(512) not null,
    lft_window_maximized char(1) not null,
    lft_window_prev int not null,
    lft_window_next int not null,
    lft_module_state varchar(4000)
);

-- hierarchies: hierarchies (category trees) and their attributes, their categories with
-- the parent/child links and values of the categories, hierarchy maps, categorization maps (rules
-- putting file rows into categories) and the views of containers. A versioned row is valid from
-- its version_id to its next_version_id, both included; current rows have next_version_id 999999999. The latest version of a hierarchy is
-- open: its changes are written in it, a row changed in it is closed at the version before it; the
-- other versions are frozen. Their versions are kept in the catalogs' tctg_ver_version.
create table tctg_ctr_category_tree (
    ctr_id int primary key,
    ctr_company_id int not null,
    ctr_name varchar(512) not null,
    ctr_type varchar(64) not null,
    ctr_object_group_id int not null,
    ctr_spec_id int not null,
    ctr_version_id int not null
);

create table tctg_cta_categ_tree_attribute (
    cta_company_id int not null,
    cta_cat_tree_id int not null,
    cta_name varchar(256) not null,
    cta_value varchar(4000),
    cta_seq int not null,
    cta_version_id int not null,
    cta_next_version_id int not null
);

create table tctg_cat_category (
    cat_id int not null,
    cat_company_id int not null,
    cat_cat_tree_id int not null,
    cat_name varchar(2000) not null,
    cat_version_id int not null,
    cat_next_version_id int not null
);

create table tctg_chi_category_hierarchy (
    chi_company_id int not null,
    chi_cat_tree_id int not null,
    chi_parent_id int not null,
    chi_child_id int not null,
    chi_order int not null,
    chi_version_id int not null,
    chi_next_version_id int not null
);

-- caa_node_id: the spec node of the value, or -1 for a system attribute named caa_name
create table tctg_caa_category_attribute (
    caa_company_id int not null,
    caa_cat_tree_id int not null,
    caa_category_id int not null,
    caa_node_id int not null,
    caa_name varchar(256),
    caa_seq int not null,
    caa_value varchar(4000),
    caa_version_id int not null,
    caa_next_version_id int not null
);

create table tctg_ccm_category_category_map (
    ccm_company_id int not null,
    ccm_src_ctr_id int not null,
    ccm_src_cat_id int not null,
    ccm_dst_ctr_id int not null,
    ccm_dst_cat_id int not null,
    ccm_version_id int not null,
    ccm_next_version_id int not null
);

create table tctg_ctm_categorization_map (
    ctm_company_id int not null,
    ctm_categmap_id int primary key,
    ctm_categmap_name varchar(512) not null,
    ctm_filespec_id int not null,
    ctm_cattree_id int not null,
    ctm_deffile_attr varchar(4000),
    ctm_version int not null
);

create table tctg_cmd_categmap_detail (
    cmd_company_id int not null,
    cmd_categmap_id int not null,
    cmd_detail_id int primary key,
    cmd_file_attr varchar(4000),
    cmd_isregexp varchar(8) not null,
    cmd_expression varchar(4000)
);

create table tctg_cmc_categmap_categories (
    cmc_company_id int not null,
    cmc_detail_id int not null,
    cmc_category_id int not null
);

create table tsec_cvi_ctg_view (
    cvi_company_id int not null,
    cvi_view_id int primary key,
    cvi_view_name varchar(256) not null,
    cvi_object_type varchar(32) not null,
    cvi_object_id int not null
);

create table tsec_cdu_default_view_user (
    cdu_company_id int not null,
    cdu_user_id int not null,
    cdu_object_type varchar(32) not null,
    cdu_object_id int not null,
    cdu_view_id int not null
);

-- scheduler: jobs, their schedules and the finished runs; reports
create table tsch_scj_job (
    scj_job_id int primary key,
    scj_company_id int not null,
    scj_user_id int not null,
    scj_description varchar(4000),
    scj_executable varchar(64) not null,
    scj_params varchar(4000),
    scj_recurring char(1) not null,
    scj_run_on_svc varchar(128)
);

create table tsch_sch_schedule (
    sch_schedule_id int primary key,
    sch_job_id int not null,
    sch_company_id int not null,
    sch_user_id int not null,
    sch_description varchar(1024),
    sch_type char(1) not null,
    sch_enabled char(1) not null,
    sch_start_time timestamp,
    sch_next_running_time timestamp
);

create table tsch_scc_completedschedules (
    scc_index int primary key,
    scc_schedule_id int not null,
    scc_job_id int not null,
    scc_company_id int not null,
    scc_user_id int not null,
    scc_job_desc varchar(4000),
    scc_sch_desc varchar(1024),
    scc_recurring char(1),
    scc_svc_name varchar(128),
    scc_start_time timestamp not null,
    scc_completion_time timestamp,
    scc_status char(1) not null,
    scc_return_value varchar(4000),
    scc_debug_log clob,
    scc_perf_info clob,
    scc_progress clob
);

create table trpt_rpi_report_instance (
    rpi_id int primary key,
    rpi_company_id int not null,
    rpi_type varchar(512) not null,
    rpi_name varchar(512) not null,
    rpi_distribution_id int,
    rpi_job_id int
);

-- exports: the exports of catalogs to files (syndications: a destination spec, a catalog
-- version, a selection, a hierarchy, the kind of export with the older version and the kinds of
-- differences it takes, a spec map, the export script and its parameters, the distributions and
-- groups (ids joined by '|') the file goes to, the approval request, the job running it); the
-- exports of catalogs into catalogs (cce); the files the exports generated (fen); and the spec
-- maps under the name the export pages read them (obm, object maps)
create table tctg_syn_syndication (
    syn_id int primary key,
    syn_company_id int not null,
    syn_name varchar(512) not null,
    syn_type varchar(64) not null,
    syn_mkt_spec_id int not null,
    syn_script_path varchar(1024),
    syn_script_name varchar(512),
    syn_catalog_id int not null,
    syn_spec_map_id int not null,
    syn_version_id int not null,
    syn_category_tree_id int not null,
    syn_diff_version_id int not null,
    syn_diff_ids varchar(64),
    syn_selection_id int not null,
    syn_job_id int not null,
    syn_dists varchar(4000),
    syn_dist_grps varchar(4000),
    syn_request_id int not null,
    syn_charset varchar(64),
    syn_params_doc_path varchar(1024)
);

create table tctg_cce_ctlg_ctlg_export (
    cce_id int primary key,
    cce_company_id int not null,
    cce_name varchar(512) not null,
    cce_type varchar(64) not null,
    cce_src_catalog_id int not null,
    cce_src_selection_id int not null,
    cce_src_version_id int not null,
    cce_base_version_id int not null,
    cce_dest_catalog_id int not null,
    cce_spec_map_id int not null,
    cce_diff_type varchar(64),
    cce_job_id int not null,
    cce_request_id int not null,
    cce_script_path varchar(1024),
    cce_params_doc_path varchar(1024)
);

create table tsyn_fen_file_entry (
    fen_id int primary key,
    fen_company_id int not null,
    fen_type varchar(64) not null,
    fen_syndication_id int not null,
    fen_spec_id int not null,
    fen_mktplace_spec_name varchar(512),
    fen_file_path varchar(1024) not null,
    fen_date_created timestamp not null,
    fen_summary varchar(4000)
);

-- the owner of a saved selection (-1: none)
alter table tctg_sel_selection add column sel_user_id int default -1 not null;

create view tctg_obm_object_map as
    select smp_id obm_id, smp_company_id obm_company_id, smp_name obm_name, smp_type obm_type, smp_src_id obm_src_object_id,
        smp_dst_id obm_dst_object_id, smp_version_id obm_version_id
      from tctg_smp_spec_map;
-- access: the attribute collections each kind of screen of a container view shows
-- (cva_permission V) or lets edit (E), in order; the tabs of the entry screens of a view (etp, with
-- etp_sub_view_id a CatalogViewEnum number and etp_container_type a ContainerTypeEnum name) and the
-- attribute collections of each tab, in order (tpa); the access privileges of the roles in catalogs and
-- hierarchies (cap): the attribute collections a role may see (V) or edit (E) there. A role with no
-- privilege in a container sees the container's views as they are.
create table tsec_cva_ctg_view_attr_group (
    cva_company_id int not null,
    cva_view_id int not null,
    cva_view_type varchar(32) not null,
    cva_attr_group_id int not null,
    cva_permission varchar(1) not null,
    cva_seq int not null
);

create table tctg_etp_entry_tabbed_pane (
    etp_company_id int not null,
    etp_tab_id int primary key,
    etp_tab_name varchar(256) not null,
    etp_view_id int not null,
    etp_sub_view_id int not null,
    etp_container_type varchar(32) not null,
    etp_container_id int not null,
    etp_tab_order int not null
);

create table tctg_tpa_tabbed_pane_attr (
    tpa_company_id int not null,
    tpa_tab_id int not null,
    tpa_attr_group_id int not null,
    tpa_seq int not null
);

create table tsec_cap_ctg_access_prv (
    cap_company_id int not null,
    cap_container_type varchar(32) not null,
    cap_container_id int not null,
    cap_role_id int not null,
    cap_attr_group_id int not null,
    cap_permission varchar(1) not null,
    cap_seq int not null
);

-- workflows and collaboration areas. A workflow (wfd) of a company works on a kind of
-- container; its steps (wfs) have a type, performers (prf, also the administrators of the areas),
-- attribute collections (wsa) and exit values (wfx: a row with next step -1 per exit value, and one
-- per next step it leads to). A collaboration area (coa) runs a workflow on the entries of a catalog
-- or hierarchy: it keeps their checked-out copies in a container of its own (coa_container_id) and
-- where each is (cae: the step path, "Step" or "Nested/Step", since when, who reserved it, the step
-- a fixit entry goes back to); the history of the moves is ceh (ceh_data: flattened attributes).
create table twfl_wfd_workflow_def (
    wfd_id int primary key,
    wfd_company_id int not null,
    wfd_name varchar(256) not null,
    wfd_desc varchar(1024),
    wfd_container_type varchar(32) not null,
    wfd_object_group_id int not null,
    wfd_gui_available varchar(1) not null,
    wfd_gui clob
);

create table twfl_wfs_workflow_step (
    wfs_id int primary key,
    wfs_workflow_id int not null,
    wfs_name varchar(256) not null,
    wfs_desc varchar(1024),
    wfs_type varchar(32) not null,
    wfs_script_path varchar(1024),
    wfs_entry_emails varchar(1024),
    wfs_deadline_emails varchar(1024),
    wfs_add_entries int not null,
    wfs_recategorize int not null,
    wfs_reserve_entries int not null,
    wfs_deadline_type varchar(32),
    wfs_deadline_date timestamp,
    wfs_deadline_duration bigint not null,
    wfs_nested_workflow_id int not null
);

create table twfl_wfx_step_exit_value (
    wfx_step_id int not null,
    wfx_exit_value varchar(256) not null,
    wfx_next_step_id int not null
);

create table twfl_prf_performer (
    prf_owner_id int not null,
    prf_type varchar(16) not null,
    prf_performer_id int not null,
    prf_name varchar(256)
);

create table twfl_wsa_step_attr_group (
    wsa_step_id int not null,
    wsa_attr_group_id int not null
);

create table twfl_coa_collaboration_area (
    coa_id int primary key,
    coa_company_id int not null,
    coa_name varchar(256) not null,
    coa_desc varchar(1024),
    coa_workflow_id int not null,
    coa_container_type varchar(32) not null,
    coa_src_container_id int not null,
    coa_container_id int not null,
    coa_object_group_id int not null,
    coa_add_entries int not null,
    coa_delete_on_exit int not null,
    coa_deadline_type varchar(32),
    coa_deadline_date timestamp,
    coa_deadline_duration bigint not null
);

create table twfl_cae_coll_area_entry (
    cae_col_area_id int not null,
    cae_entry_id int not null,
    cae_src_entry_id int not null,
    cae_primary_key varchar(4000),
    cae_step_path varchar(1024) not null,
    cae_entered timestamp not null,
    cae_reserved_by int not null,
    cae_fixit_path varchar(1024)
);

create table twfl_ceh_coll_entry_history (
    ceh_id int primary key,
    ceh_company_id int not null,
    ceh_col_area_name varchar(256) not null,
    ceh_workflow_name varchar(256) not null,
    ceh_primary_key varchar(4000),
    ceh_step_path varchar(1024),
    ceh_user_name varchar(256),
    ceh_event varchar(64) not null,
    ceh_date timestamp not null,
    ceh_data clob
);

-- lookup tables and selections. A lookup table is a catalog of a lookup spec (its kind
-- is the catalog attribute LOOKUP_TABLE_TYPE, its last change LAST_MODIFIED); its rows are the
-- catalog's items. A saved selection (tctg_sel_selection) is static (its rule lists its items) or
-- dynamic (its rule is a search's or the user's), visible (sel_hidden 'N') or built for one search
-- ('Y'), and in an object group as catalogs are.
alter table tctg_sel_selection add column sel_type varchar(32) default 'DYNAMICSELECTION' not null;
alter table tctg_sel_selection add column sel_hidden char(1) default 'N' not null;
alter table tctg_sel_selection add column sel_object_group_id int default -1 not null;

-- imports: the data sources of the company (dso_details: the flattened details of its
-- kind, such as the server, port, user, password, directory and file of an FTP source, or the
-- path of a document store source), the feeds (imports) reading a file of a data source into a
-- catalog or a hierarchy through a file spec and a spec map (fee_job_id: the scheduler job that
-- fetches and loads it; fee_request_id: the request its loads wait on for approval, if any), and
-- the staging areas (folders of the document store that are also data sources)
create table tctg_dso_data_source (
    dso_id int primary key,
    dso_company_id int not null,
    dso_name varchar(256) not null,
    dso_protocol_id varchar(32) not null,
    dso_details varchar(4000),
    unique (dso_company_id, dso_name)
);

create table tctg_fee_feed (
    fee_feed_id int primary key,
    fee_company_id int not null,
    fee_name varchar(256) not null,
    fee_type varchar(64) not null,
    fee_semantics varchar(64),
    fee_data_src_id int,
    fee_file_spec_id int,
    fee_doc_store_path varchar(1024),
    fee_catalog_id int,
    fee_spec_map_id int,
    fee_category_tree_id int,
    fee_user_id int,
    fee_script_path varchar(1024),
    fee_request_id int,
    fee_charset varchar(64),
    fee_extra_attribs varchar(4000),
    fee_object_group_id int,
    fee_job_id int,
    unique (fee_company_id, fee_name)
);

create table tdoc_sta_staging_area (
    sta_id int primary key,
    sta_company_id int not null,
    sta_name varchar(256) not null,
    unique (sta_company_id, sta_name)
);

-- inheritance: the inheritance rules (inr). The entries of the rule's container (the items
-- of a catalog, the categories of a hierarchy) may take the values of the attributes of the rule's
-- attribute collection (or of their copies where a spec holds a sub-spec of it) from the entries on
-- the rule's paths (inp, in inp_seq order): in a hierarchy, the categories the entry is in and the
-- categories above them; in a catalog, the item whose primary key is the value of the inheritance key
-- of the entry's catalog. Rows are valid from version_id to next_version_id, both included.
create table tctg_inr_inheritance_rule (
    inr_id int not null,
    inr_company_id int not null,
    inr_name varchar(256) not null,
    inr_container_id int not null,
    inr_container_type varchar(32) not null,
    inr_attr_group_id int not null,
    inr_version_id int not null,
    inr_next_version_id int not null
);

create table tctg_inp_inheritance_path (
    inp_rule_id int not null,
    inp_seq int not null,
    inp_container_id int not null,
    inp_container_type varchar(32) not null,
    inp_version_id int not null,
    inp_next_version_id int not null
);

-- user-defined logs and entry processor runs: the logs a user keeps on a catalog or a
-- hierarchy (udl_container_type a ContainerTypeEnum name; udl_running_log 1: entries pile up, 0: an
-- entry's new log entry replaces its earlier ones), their entries (ule: dated text on an item or a
-- category, ule_entry_type an EntryTypeEnum name), and the runs of processors over the entries of a
-- container (epr: EntryProcessorTypeEnum type, ScheduleStatusEnum status, entries to process, digest)
create table tctg_udl_user_defined_log (
    udl_id int primary key,
    udl_company_id int not null,
    udl_name varchar(256) not null,
    udl_description varchar(4000),
    udl_container_id int not null,
    udl_container_type varchar(64) not null,
    udl_running_log int not null,
    unique (udl_container_id, udl_container_type, udl_name)
);

create table tctg_ule_user_log_entry (
    ule_log_entry_id int primary key,
    ule_log_id int not null,
    ule_date timestamp not null,
    ule_container_type varchar(64) not null,
    ule_container_id int not null,
    ule_entry_type varchar(64) not null,
    ule_entry_id int not null,
    ule_log varchar(4000)
);

create table tctg_epr_entry_processor_run (
    epr_run_id int primary key,
    epr_company_id int not null,
    epr_user_id int not null,
    epr_status char(1) not null,
    epr_type varchar(64) not null,
    epr_container_type varchar(64),
    epr_container_id int,
    epr_entry_cnt int not null,
    epr_digest varchar(4000),
    epr_start_time timestamp not null,
    epr_completion_time timestamp
);

-- the organizations (categories of ORGANIZATION_TREE hierarchies) users belong to (left pane's organization explorer)
create table tsec_uom_user_org_map (
    uom_company_id int not null,
    uom_user_id int not null,
    uom_org_tree_id int not null,
    uom_org_id int not null
);

-- seed data
insert into tsec_cmp_company (cmp_company_id, cmp_company_code, cmp_company_name, cmp_company_type, cmp_default_obg_id)
    values (1, 'acme', 'Acme', 'Acme', 1);
insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name, obg_description)
    values (1, 1, 'Default', 'System-wide access of the company');
insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name, rol_role_desc)
    values (1, 1, 'Admin', 'Administrator: every access right');
insert into tsec_scu_user (scu_user_id, scu_company_id, scu_username, scu_password, scu_first_name, scu_last_name)
    values (1, 1, 'admin', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'Admin', 'Administrator');
insert into tsec_urm_user_role_map (urm_user_id, urm_role_id, urm_company_id) values (1, 1, 1);
update tsec_cmp_company set cmp_locales = 'en_US' where cmp_company_id = 1;
