-- Stand-in for the platform: the host tables that the module reads.
create table if not exists t_restree (c_resid varchar(255) not null, c_restype varchar(64), c_lastmodified timestamp null, primary key (c_resid));
create table if not exists t_ext_storeapp (c_id varchar(255) not null, c_state varchar(64), c_relatedres varchar(4000), c_lastmodify timestamp null, primary key (c_id));
create table if not exists t_res_reference (c_resid varchar(255) not null, c_ref_resid varchar(255) not null, primary key (c_resid, c_ref_resid));
