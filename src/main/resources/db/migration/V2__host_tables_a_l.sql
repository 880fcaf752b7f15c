-- Host point-of-sale tables, classes A..L. Class -> table (key column):
--   com.galdenix.beepos.bl.Acc -> acc (id)
--   com.galdenix.beepos.bl.AccType1 -> acctype1 (code)
--   com.galdenix.beepos.bl.AccType2 -> acctype2 (code)
--   com.galdenix.beepos.bl.BP -> bp (id)
--   com.galdenix.beepos.bl.BPAcc -> bpaccount (id)
--   com.galdenix.beepos.bl.BPAccList -> bpaccount (id)
--   com.galdenix.beepos.bl.BPAddress -> bpaddr (id)
--   com.galdenix.beepos.bl.BPAddressList -> bpaddr (id)
--   com.galdenix.beepos.bl.BPBPType -> bpbptype (id)
--   com.galdenix.beepos.bl.BPContact -> bpcont (id)
--   com.galdenix.beepos.bl.BPGrp -> bpgrp (id)
--   com.galdenix.beepos.bl.BPList -> bp (id)
--   com.galdenix.beepos.bl.Branch -> branch (id)
--   com.galdenix.beepos.bl.BranchPrv -> branchprv (id)
--   com.galdenix.beepos.bl.BranchUsr -> branchusr (id)
--   com.galdenix.beepos.bl.Brand -> brand (id)
--   com.galdenix.beepos.bl.CAdj -> cadj (id)
--   com.galdenix.beepos.bl.Cash -> cash (id)
--   com.galdenix.beepos.bl.CashPrv -> cashprv (id)
--   com.galdenix.beepos.bl.Channel -> channel (id)
--   com.galdenix.bee.bl.poin.ChgItem -> chgitem (id)
--   com.galdenix.bee.bl.poin.ChgItemD -> chgitemd (id)
--   com.galdenix.beepos.bl.Cmp -> cmp (id)
--   com.galdenix.beepos.bl.Crc -> crc (id)
--   com.galdenix.beepos.bl.CredsInfo -> credsinfo (id)
--   com.galdenix.beepos.bl.CsTr -> cstr (id)
--   com.galdenix.bee.bl.promo.DealType -> dealtype (id)
--   com.galdenix.beepos.bl.Defa -> defa (code)
--   com.galdenix.beepos.bl.Dept -> dept (id)
--   com.galdenix.beepos.bl.DgItem -> dgitem (id)
--   com.galdenix.beepos.bl.DgSale -> dgsale (id)
--   com.galdenix.bee.bl.DgSale -> dgsale (id)
--   com.galdenix.beepos.bl.EmailMeta -> emailmeta (id)
--   com.galdenix.beepos.bl.Emp -> emp (id)
--   com.galdenix.beepos.bl.Grp -> grp (id)
--   com.galdenix.beepos.bl.GrpPrv -> grpprv (id)
--   com.galdenix.beepos.bl.Item -> item (id)
--   com.galdenix.beepos.bl.ItemBarcode -> itembarcode (id)
--   com.galdenix.beepos.bl.ItemBranch -> item_branch (id)
--   com.galdenix.beepos.bl.ItemFavorit -> item_favorite (id)
--   com.galdenix.beepos.bl.ItemList -> item (id)
--   com.galdenix.beepos.bl.ItemPos -> itempos (item_id)
--   com.galdenix.beepos.bl.ItemPurcTax -> itempurctax (id)
--   com.galdenix.beepos.bl.ItemSaleTax -> itemsaletax (id)
--   com.galdenix.beepos.bl.ItemType -> itemtype (code)
--   com.galdenix.beepos.bl.ItGrp -> itgrp (id)
--   com.galdenix.beepos.bl.Lisensi -> lisensi (id)
--   com.galdenix.beepos.bl.ListDatabase -> listdatabase (id)
--   com.galdenix.beepos.bl.LogTrans -> logtrans (id)

CREATE TABLE acc (
    id bigserial PRIMARY KEY,
    accbal numeric,
    acctype1_code varchar,
    acctype2_code varchar,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    dk varchar,
    isheader boolean,
    isimport boolean,
    level smallint,
    name varchar,
    updated_at timestamp,
    updated_by bigint,
    upid bigint,
    version bigint
);

CREATE TABLE acctype1 (
    code varchar PRIMARY KEY,
    name varchar,
    updated_at timestamp
);

CREATE TABLE acctype2 (
    code varchar PRIMARY KEY,
    acctype1_code varchar,
    dk varchar,
    name varchar,
    updated_at timestamp
);

CREATE TABLE bp (
    id bigserial PRIMARY KEY,
    active boolean,
    anniversary date,
    bankaccname varchar,
    bankaccno varchar,
    bankname varchar,
    bpgrp1_id bigint,
    bpstatusid varchar,
    cmpname varchar,
    code varchar,
    collector_id bigint,
    coordinate varchar,
    created_at timestamp,
    created_by bigint,
    greeting varchar,
    isfavorit boolean,
    isimport boolean,
    name varchar,
    note varchar,
    pricelvl_id bigint,
    purctax_code varchar,
    saletax_code varchar,
    srep_id bigint,
    taxedonpurc boolean,
    taxedonsale boolean,
    taxinconpurc boolean,
    taxinconsale boolean,
    taxnikname varchar,
    taxnikno varchar,
    taxregno varchar,
    updated_at timestamp,
    updated_by bigint,
    vatregdate date,
    vatregno varchar,
    version bigint,
    website varchar
);

CREATE TABLE bpaccount (
    id bigserial PRIMARY KEY,
    accap bigint,
    accar bigint,
    apbalance numeric,
    apbasebalance numeric,
    apdiscdays smallint,
    apduedays smallint,
    apearlydisc varchar,
    aplatecharge varchar,
    aplimitamt numeric,
    aplimitfreq smallint,
    arbalance numeric,
    arbasebalance numeric,
    ardiscdays smallint,
    arduedays smallint,
    arearlydisc varchar,
    arlatecharge varchar,
    arlimitamt numeric,
    arlimitfreq smallint,
    bp_id bigint,
    crc_id bigint,
    custdeposit numeric,
    isdefault boolean,
    purctermtype varchar,
    saletermtype varchar,
    updated_at timestamp,
    vendordeposit numeric
);

CREATE TABLE bpaddr (
    id bigserial PRIMARY KEY,
    address varchar,
    bp_id bigint,
    created_at timestamp,
    created_by bigint,
    district_code varchar,
    greeting varchar,
    isbilladdr boolean,
    isshipaddr boolean,
    name varchar,
    note varchar,
    phone varchar,
    province_code varchar,
    regency_code varchar,
    updated_at timestamp,
    updated_by bigint,
    zipcode varchar
);

CREATE TABLE bpbptype (
    id bigserial PRIMARY KEY,
    bp_id bigint,
    bptype_code varchar
);

CREATE TABLE bpcont (
    id bigserial PRIMARY KEY,
    address varchar,
    bp_id bigint,
    email varchar,
    fax varchar,
    im varchar,
    mobile varchar,
    name varchar,
    phone varchar,
    private varchar,
    regency_code varchar,
    title varchar,
    updated_at timestamp,
    zipcode varchar
);

CREATE TABLE bpgrp (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    level smallint,
    name varchar,
    up_id bigint,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE branch (
    id bigserial PRIMARY KEY,
    active boolean,
    address varchar,
    cmpname varchar,
    code varchar,
    created_at timestamp,
    created_by bigint,
    custdeft_id bigint,
    fax varchar,
    name varchar,
    phone varchar,
    regency_code varchar,
    taxregno varchar,
    updated_at timestamp,
    updated_by bigint,
    vatregno varchar,
    version bigint
);

CREATE TABLE branchprv (
    id bigserial PRIMARY KEY,
    acsval varchar,
    branch_id bigint,
    enabled boolean,
    grp_id bigint
);

CREATE TABLE branchusr (
    id bigserial PRIMARY KEY,
    branch_id varchar,
    login varchar,
    name varchar,
    pin varchar
);

CREATE TABLE brand (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    name varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE cadj (
    id bigserial PRIMARY KEY,
    acc_cadj bigint,
    amount numeric,
    bp_id bigint,
    branch_id bigint,
    cash_id bigint,
    crc_id bigint,
    created_at timestamp,
    created_by bigint,
    dept_id bigint,
    emp_id bigint,
    excrate numeric,
    fisrate numeric,
    isautogen boolean,
    isdraft boolean,
    ismemorized boolean,
    isvoid boolean,
    memorizednote varchar,
    note varchar,
    note_emp varchar,
    prj_id bigint,
    refid bigint,
    reftype varchar,
    status varchar,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint,
    xrefno varchar
);

CREATE TABLE cash (
    id bigserial PRIMARY KEY,
    acc_id bigint,
    active boolean,
    basecashbal numeric,
    cashbal numeric,
    cashtype_code varchar,
    code varchar,
    crc_id bigint,
    created_at timestamp,
    created_by bigint,
    isautoreconcilein boolean,
    isautoreconcileout boolean,
    name varchar,
    outbal numeric,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE cashprv (
    id bigserial PRIMARY KEY,
    acsval varchar,
    cash_id bigint,
    enabled boolean,
    grp_id bigint
);

CREATE TABLE channel (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    color varchar,
    created_at timestamp,
    created_by bigint,
    ispos boolean,
    name varchar,
    pricelvl_id bigint,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE chgitem (
    id bigserial PRIMARY KEY,
    bp_id bigint,
    branch_id bigint,
    cashier_id bigint,
    created_at timestamp,
    created_by bigint,
    isvoid boolean,
    note varchar,
    posses_id bigint,
    srep_id bigint,
    totalpoin numeric,
    trxdate timestamp,
    trxno varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE chgitemd (
    id bigserial PRIMARY KEY,
    chgitem_id bigint,
    conv numeric,
    dno smallint,
    item_id bigint,
    pid varchar,
    qty numeric,
    qtypoin numeric,
    redeem_id bigint,
    unit bigint,
    wh_id bigint
);

CREATE TABLE cmp (
    id bigserial PRIMARY KEY,
    address varchar,
    costtype varchar,
    crc_id bigint,
    fax varchar,
    fiscalyear smallint,
    formserno varchar,
    logo varchar,
    name varchar,
    ownername varchar,
    ownertaxregno varchar,
    phone varchar,
    regency_code varchar,
    startdate date,
    taxregno varchar,
    vatregdate date,
    vatregno varchar,
    zipcode varchar
);

CREATE TABLE crc (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    excrate numeric,
    fisrate numeric,
    isdefault boolean,
    name varchar,
    ratetype varchar,
    symbol varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE credsinfo (
    id bigserial PRIMARY KEY,
    cashier_id bigint,
    client_id varchar,
    client_secret varchar,
    password varchar,
    pin varchar,
    serial_number varchar,
    username varchar
);

CREATE TABLE cstr (
    id bigserial PRIMARY KEY,
    amount1 numeric,
    amount2 numeric,
    branch_id bigint,
    cash_id1 bigint,
    cash_id2 bigint,
    created_at timestamp,
    created_by bigint,
    dept_id bigint,
    emp_id bigint,
    excrate1 numeric,
    excrate2 numeric,
    isautogen boolean,
    isdraft boolean,
    ismemorized boolean,
    isvoid boolean,
    memorizednote varchar,
    note varchar,
    note_emp varchar,
    prj_id bigint,
    refid bigint,
    reftype varchar,
    status varchar,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint,
    xrefno varchar
);

CREATE TABLE dealtype (
    id bigserial PRIMARY KEY,
    code varchar,
    name varchar
);

CREATE TABLE defa (
    code varchar PRIMARY KEY,
    acc_id bigint
);

CREATE TABLE dept (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    level smallint,
    name varchar,
    note varchar,
    updated_at timestamp,
    updated_by bigint,
    upid bigint,
    version bigint
);

CREATE TABLE dgitem (
    id bigserial PRIMARY KEY,
    dg_code varchar,
    dg_type varchar,
    dg_value numeric,
    item_id bigint
);

CREATE TABLE dgsale (
    id bigserial PRIMARY KEY,
    dg_cogs numeric,
    dg_cust_code1 varchar,
    dg_cust_code2 varchar,
    dg_cust_code3 varchar,
    dg_cust_name varchar,
    dg_item_id bigint,
    dg_price numeric,
    dg_ref1 varchar,
    dg_ref2 varchar,
    dg_ref3 varchar,
    dg_sale_note varchar,
    dg_serial_number varchar,
    dg_status varchar,
    dg_value numeric,
    dgamount numeric,
    dgcogs numeric,
    dgcustcode2 varchar,
    dgcustcode3 varchar,
    dgcustname varchar,
    dgdaya varchar,
    dgjmlkwh numeric,
    dgppj numeric,
    dgref1 varchar,
    dgref2 varchar,
    dgsalenote varchar,
    dgsn varchar,
    dgstatus varchar,
    dgtarif varchar,
    nometer varchar,
    noref1 varchar,
    noref2 varchar,
    qty numeric,
    sale_id bigint,
    saled_no smallint,
    trxdate timestamp,
    trxno varchar,
    upddate timestamp
);

CREATE TABLE emailmeta (
    id bigserial PRIMARY KEY,
    email varchar,
    refid bigint,
    reftype varchar
);

CREATE TABLE emp (
    id bigserial PRIMARY KEY,
    active boolean,
    address varchar,
    code varchar,
    created_at timestamp,
    created_by bigint,
    email varchar,
    mobile varchar,
    name varchar,
    phone varchar,
    regency_code varchar,
    updated_at timestamp,
    updated_by bigint,
    version bigint,
    zipcode varchar
);

CREATE TABLE grp (
    id bigserial PRIMARY KEY,
    code varchar,
    name varchar,
    updated_at timestamp
);

CREATE TABLE grpprv (
    id bigserial PRIMARY KEY,
    acstype varchar,
    acsval varchar,
    enabled boolean,
    grp_id bigint,
    obj_code varchar,
    updated_at timestamp
);

CREATE TABLE item (
    id bigserial PRIMARY KEY,
    acccost bigint,
    accinv bigint,
    accsale bigint,
    accsret bigint,
    active boolean,
    brand_id bigint,
    code varchar,
    costtype varchar,
    created_at timestamp,
    created_by bigint,
    isimport boolean,
    ismfg boolean,
    ispurc boolean,
    issale boolean,
    isstock boolean,
    itemgrp1_id bigint,
    itemtype_code varchar,
    name1 varchar,
    name2 varchar,
    note varchar,
    pousepid boolean,
    purcqtymin numeric,
    purcunit bigint,
    qtymax numeric,
    qtymin numeric,
    qtypo numeric,
    qtyreorder numeric,
    qtyso numeric,
    qtywip numeric,
    saleunit bigint,
    sousepid boolean,
    stockunit bigint,
    uniquepid boolean,
    unitdesc varchar,
    updated_at timestamp,
    updated_by bigint,
    usepid boolean
);

CREATE TABLE item_branch (
    id bigserial PRIMARY KEY,
    branch_id bigint,
    created_at timestamp,
    created_by bigint,
    item_id bigint,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE item_favorite (
    id bigserial PRIMARY KEY,
    branch_id bigint,
    favnumber smallint,
    favpage smallint,
    isupload boolean,
    isvoid boolean,
    item_id bigint,
    updated_at timestamp
);

CREATE TABLE itembarcode (
    id bigserial PRIMARY KEY,
    barcode varchar,
    idx smallint,
    item_id bigint,
    unit bigint,
    updated_at timestamp
);

CREATE TABLE itempos (
    item_id bigint PRIMARY KEY,
    created_at timestamp,
    created_by bigint,
    ispos boolean,
    note varchar,
    updated_at timestamp,
    updated_by bigint,
    vcode varchar,
    vcolor varchar
);

CREATE TABLE itempurctax (
    id bigserial PRIMARY KEY,
    calcmtd varchar,
    idx smallint,
    item_id bigint,
    tax_code varchar,
    updated_at timestamp
);

CREATE TABLE itemsaletax (
    id bigserial PRIMARY KEY,
    calcmtd varchar,
    idx smallint,
    item_id bigint,
    tax_code varchar,
    updated_at timestamp
);

CREATE TABLE itemtype (
    code varchar PRIMARY KEY,
    idx bigint,
    ismfg boolean,
    ispurc boolean,
    issale boolean,
    isstock boolean,
    name varchar,
    pousepid boolean,
    sousepid boolean,
    uniquepid boolean,
    updated_at timestamp,
    usepid boolean
);

CREATE TABLE itgrp (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    isimport boolean,
    ispos boolean,
    itemtype_code varchar,
    level smallint,
    name varchar,
    up_id bigint,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE lisensi (
    id bigserial PRIMARY KEY,
    cmpname varchar,
    deviceinfo varchar,
    expdate date,
    serial_number varchar
);

CREATE TABLE listdatabase (
    id bigserial PRIMARY KEY,
    dbhost varchar,
    dbname varchar,
    email varchar,
    ischoose boolean,
    jasperhost varchar,
    password varchar,
    serial_number varchar
);

CREATE TABLE logtrans (
    id bigserial PRIMARY KEY,
    created_at timestamp,
    created_by bigint,
    isupload boolean,
    note varchar,
    refid bigint,
    reftype varchar,
    status varchar
);

