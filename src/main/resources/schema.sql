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

-- users, roles, companies and screen access (issue 4)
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
