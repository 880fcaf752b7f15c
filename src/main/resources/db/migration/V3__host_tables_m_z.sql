-- Host point-of-sale tables M..Z: the tables and columns that the client code and the host stand-ins
-- read and write. Every table gets a bigserial "id" key (the key column the stand-ins save by).
-- No foreign keys, no seed rows.
--
-- Class -> table:
--   com.galdenix.beepos.bl.MasterChg -> masterchg
--   com.galdenix.beepos.bl.Modul -> modul
--   com.galdenix.beepos.bl.Obj -> obj
--   com.galdenix.beepos.bl.ObjAcl -> objacl
--   com.galdenix.beepos.bl.PkgAssort -> pkgassort
--   com.galdenix.beepos.bl.PkgAssortList -> pkgassort
--   com.galdenix.bee.bl.PkgAssortBranch -> pkgassortbranch
--   com.galdenix.beepos.bl.PkgAssortBranch -> pkgassortbranch
--   com.galdenix.beepos.bl.PkgAssortD -> pkgassortd
--   com.galdenix.beepos.bl.Plugin -> plugin
--   com.galdenix.beepos.bl.Pmtd -> pmtd
--   com.galdenix.beepos.bl.PmtdBrh -> pmtdbrh
--   com.galdenix.bee.bl.poin.PoinCard -> pointcard
--   com.galdenix.bee.bl.poin.PoinCardItem -> pointcarditem
--   com.galdenix.bee.bl.poin.PoinRule -> pointrule
--   com.galdenix.bee.bl.poin.PoinRuleList -> pointrule
--   com.galdenix.bee.bl.poin.PoinRuleD -> pointruled
--   com.galdenix.bee.bl.poin.PoinRuleDList -> pointruled
--   com.galdenix.bee.bl.poin.PoinRuleItem -> pointruleitem
--   com.galdenix.bee.bl.poin.PoinStock -> pointstockin
--   com.galdenix.bee.bl.poin.PointStockOut -> pointstockout
--   com.galdenix.bee.bl.Pos -> pos
--   com.galdenix.beepos.bl.Pos -> pos
--   com.galdenix.beepos.bl.Posses -> posses
--   com.galdenix.beepos.bl.Prc -> prc
--   com.galdenix.beepos.bl.PrcList -> prc
--   com.galdenix.beepos.bl.PrcLvl -> prclvl
--   com.galdenix.beepos.bl.Prj -> prj
--   com.galdenix.bee.bl.promo.Promo -> promo
--   com.galdenix.bee.bl.promo.PromoList -> promo
--   com.galdenix.bee.bl.promo.PromoD -> promod
--   com.galdenix.bee.bl.promo.PromoDList -> promod
--   com.galdenix.bee.bl.promo.PromoMulti -> promomulti
--   com.galdenix.beepos.bl.QtyPrice -> qtyprice
--   com.galdenix.beepos.bl.Rcv -> rcv
--   com.galdenix.beepos.bl.RcvD -> rcvd
--   com.galdenix.bee.bl.poin.Redeem -> redeem
--   com.galdenix.bee.bl.poin.RedeemD -> redeemd
--   com.galdenix.bee.bl.poin.RedeemDList -> redeemd
--   com.galdenix.bee.bl.poin.RedeemItem -> redeemitem
--   com.galdenix.bee.bl.poin.RedeemItemList -> redeemitem
--   com.galdenix.beepos.bl.RefType -> reftype
--   com.galdenix.beepos.bl.Reg -> reg
--   com.galdenix.beepos.bl.Reg_Districts -> reg_districts
--   com.galdenix.beepos.bl.Reg_Provinces -> reg_provinces
--   com.galdenix.beepos.bl.Reg_Regencies -> reg_regencies
--   com.galdenix.beepos.bl.SAdj -> sadj
--   com.galdenix.beepos.bl.SAdjD -> sadjd
--   com.galdenix.beepos.bl.Sale -> sale
--   com.galdenix.beepos.bl.SaleBns -> salebns
--   com.galdenix.beepos.bl.SaleCRcv -> salecrcv
--   com.galdenix.beepos.bl.SaleD -> saled
--   com.galdenix.beepos.bl.SalePkgAssort -> salepkgassort
--   com.galdenix.beepos.bl.SalePoin -> salepoin
--   com.galdenix.beepos.bl.SalePromo -> salepromo
--   com.galdenix.beepos.bl.Selection -> selection
--   com.galdenix.beepos.bl.SelectionD -> selectiond
--   com.galdenix.beepos.bl.SO -> so
--   com.galdenix.beepos.bl.SOD -> sod
--   com.galdenix.beepos.bl.SPaid -> spaid
--   com.galdenix.beepos.bl.SRepList -> srep
--   com.galdenix.beepos.bl.SRep -> srep
--   com.galdenix.beepos.bl.Sreq -> sreq
--   com.galdenix.beepos.bl.SreqD -> sreqd
--   com.galdenix.bee.bl.Stock -> stock
--   com.galdenix.beepos.bl.Stock -> stock
--   com.galdenix.beepos.bl.Tax -> tax
--   com.galdenix.beepos.bl.Unit -> unit
--   com.galdenix.beepos.bl.Usr -> usr
--   com.galdenix.beepos.bl.UsrDevice -> usrdevice
--   com.galdenix.beepos.bl.UsrInfo -> usrinfo
--   com.galdenix.beepos.bl.UsrSet -> usrset
--   com.galdenix.beepos.bl.Wh -> wh
--   com.galdenix.beepos.bl.WhPrv -> whprv
--   com.galdenix.beepos.bl.SaleTrans -> (no table; holds sale, saled, salebns, salecrcv)

CREATE TABLE masterchg (
    id bigserial PRIMARY KEY,
    created_at timestamp,
    source_code varchar,
    table_name varchar,
    type varchar
);

CREATE TABLE modul (
    id bigserial PRIMARY KEY,
    code varchar,
    isinstalled boolean,
    name varchar
);

CREATE TABLE obj (
    id bigserial PRIMARY KEY,
    code varchar,
    enabled boolean,
    level smallint,
    mnemonic varchar,
    modul_code varchar,
    name varchar,
    up_code varchar,
    updated_at timestamp
);

CREATE TABLE objacl (
    id bigserial PRIMARY KEY,
    acstype varchar,
    acsval varchar,
    enabled boolean,
    obj_code varchar,
    updated_at timestamp
);

CREATE TABLE pkgassort (
    id bigserial PRIMARY KEY,
    branch_id bigint,
    code varchar,
    created_at timestamp,
    created_by bigint,
    isactive boolean,
    item_id bigint,
    name varchar,
    note varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE pkgassortbranch (
    id bigserial PRIMARY KEY,
    branch_id bigint,
    pkgassort_id bigint
);

CREATE TABLE pkgassortd (
    id bigserial PRIMARY KEY,
    pkgassort_id bigint,
    qty numeric,
    selection_id bigint
);

CREATE TABLE plugin (
    id bigserial PRIMARY KEY,
    code varchar,
    isinstalled boolean
);

CREATE TABLE pmtd (
    id bigserial PRIMARY KEY,
    active boolean,
    branch_id bigint,
    cash_id bigint,
    code varchar,
    idx integer,
    mdracc bigint,
    mdrchrg numeric,
    mdrexp numeric,
    name varchar,
    settledays integer,
    surcacc bigint,
    surcexp numeric
);

CREATE TABLE pmtdbrh (
    id bigserial PRIMARY KEY,
    branch_id bigint,
    pmtd_id bigint
);

CREATE TABLE pointcard (
    id bigserial PRIMARY KEY,
    bp_id bigint,
    created_at timestamp,
    created_by bigint,
    expdate timestamp,
    isvoid boolean,
    pointrule_id bigint,
    posses_id bigint,
    qty_upload numeric,
    redeem_id bigint,
    refid bigint,
    reftype varchar,
    totalqty numeric,
    trxdate timestamp,
    trxno varchar,
    type varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE pointcarditem (
    id bigserial PRIMARY KEY,
    item_id bigint,
    pointcard_id bigint,
    qty numeric,
    refdno smallint
);

CREATE TABLE pointrule (
    id bigserial PRIMARY KEY,
    active boolean,
    amount numeric,
    code varchar,
    created_at timestamp,
    created_by bigint,
    enddate timestamp,
    isactiveperiod boolean,
    isbpgrp1 boolean,
    isbranch boolean,
    ismultiple boolean,
    isperiode boolean,
    istargetallitem boolean,
    istargetbrand boolean,
    istargetitem boolean,
    istargetitemgrp1 boolean,
    isvoid boolean,
    minamt numeric,
    name varchar,
    periodtype_code varchar,
    pointype_code varchar,
    priority smallint,
    qtypoin numeric,
    startdate timestamp,
    updated_at timestamp,
    updated_by bigint,
    xday smallint,
    xyear smallint
);

CREATE TABLE pointruled (
    id bigserial PRIMARY KEY,
    pointrule_id bigint,
    type varchar,
    value bigint
);

CREATE TABLE pointruleitem (
    id bigserial PRIMARY KEY,
    conv numeric,
    dno smallint,
    item_id bigint,
    pointrule_id bigint,
    qtymin numeric,
    qtypoin numeric,
    unit bigint
);

CREATE TABLE pointstockin (
    id bigserial PRIMARY KEY,
    active boolean,
    bcstatus varchar,
    bp_id bigint,
    created_at timestamp,
    expdate timestamp,
    qty numeric,
    qty_total numeric,
    qty_upload numeric,
    qtyavail numeric,
    qtyavail_total numeric,
    qtyavail_upload numeric,
    qtyuse numeric,
    qtyuse_total numeric,
    qtyuse_upload numeric,
    updated_at timestamp
);

CREATE TABLE pointstockout (
    id bigserial PRIMARY KEY,
    bcstatus varchar,
    bp_id bigint,
    created_at timestamp,
    pointcardno varchar,
    pointstockin_id bigint,
    qty numeric,
    updated_at timestamp
);

CREATE TABLE pos (
    id bigserial PRIMARY KEY,
    active boolean,
    branch_id bigint,
    cash_id bigint,
    cashbranch_id bigint,
    code varchar,
    created_at timestamp,
    created_by bigint,
    is_used boolean,
    isdelivered boolean,
    name varchar,
    updated_at timestamp,
    updated_by bigint,
    version smallint,
    wh_id bigint
);

CREATE TABLE posses (
    id bigserial PRIMARY KEY,
    cashier_id bigint,
    emp_id bigint,
    endbal numeric,
    endtime timestamp,
    iscollected boolean,
    shift varchar,
    startbal numeric,
    starttime timestamp,
    totactualcash numeric,
    totdiffcash numeric,
    totin numeric,
    totout numeric,
    trxdate timestamp,
    trxno varchar,
    usr_id bigint
);

CREATE TABLE prc (
    id bigserial PRIMARY KEY,
    crc_id bigint,
    discexp1 varchar,
    discexp2 varchar,
    discexp3 varchar,
    item_id bigint,
    lastavgcost numeric,
    lastpurcprice numeric,
    price1 numeric,
    price2 numeric,
    price3 numeric,
    pricedate date,
    pricelvl_id bigint,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE prclvl (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    name varchar,
    updated_at timestamp
);

CREATE TABLE prj (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar
);

CREATE TABLE promo (
    id bigserial PRIMARY KEY,
    apply_after_minlimit boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    custpoint_id bigint,
    deal_qty numeric,
    enddate date,
    endtime time,
    inv_discexp varchar,
    isactive boolean,
    isallitem boolean,
    isbonusitem boolean,
    isbpgrp1 boolean,
    isbranch boolean,
    isdealsameitem boolean,
    isdiskon boolean,
    isdow boolean,
    iskupon boolean,
    isluckyprize boolean,
    ismaxqty boolean,
    isminamt boolean,
    isminqty boolean,
    isminqtymultiply boolean,
    ismulti boolean,
    isotheritem boolean,
    ispayment boolean,
    isperiode boolean,
    ispersonallimit boolean,
    ispmtd boolean,
    ispoint boolean,
    ispriceoveride boolean,
    isseatlimit boolean,
    istargetallitem boolean,
    istargetbrand boolean,
    istargetitem boolean,
    istargetitgrp1 boolean,
    istargetvendor boolean,
    istime boolean,
    isvoid boolean,
    item_discexp varchar,
    item_price numeric,
    maxqty numeric,
    minamt numeric,
    minqty numeric,
    name varchar,
    note varchar,
    offertype varchar,
    payment_type varchar,
    personallimit integer,
    personallimit_type varchar,
    priority smallint,
    prize_every integer,
    promo_cat varchar,
    promodisp varchar,
    rabat_id bigint,
    reqrtype varchar,
    seatlimit integer,
    seatlimit_type varchar,
    startdate date,
    starttime time,
    target_bpgrp1 varchar,
    target_reward varchar,
    type varchar,
    updated_at timestamp,
    updated_by bigint,
    use_product_condition boolean,
    vendor_id bigint
);

CREATE TABLE promod (
    id bigserial PRIMARY KEY,
    promo_id bigint,
    type varchar,
    value bigint
);

CREATE TABLE promomulti (
    id bigserial PRIMARY KEY,
    created_at timestamp,
    created_by bigint,
    isdeal boolean,
    isreq boolean,
    promo_id bigint,
    type varchar,
    updated_at timestamp,
    updated_by bigint,
    value bigint
);

CREATE TABLE qtyprice (
    id bigserial PRIMARY KEY,
    conv numeric,
    crc_id bigint,
    created_at timestamp,
    created_by bigint,
    idx smallint,
    item_id bigint,
    price numeric,
    qty numeric,
    unit bigint,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE rcv (
    id bigserial PRIMARY KEY,
    baseoverrcvamt numeric,
    bp_id bigint,
    branch_id bigint,
    chgamt numeric,
    crc_id bigint,
    created_at timestamp,
    created_by bigint,
    dept_id bigint,
    emp_id bigint,
    excrate numeric,
    fisrate numeric,
    isautogen boolean,
    isautogendp boolean,
    iscontra boolean,
    isdraft boolean,
    ismemorized boolean,
    isvoid boolean,
    memorizednote varchar,
    note varchar,
    note_emp varchar,
    overrcvamt numeric,
    posses_id bigint,
    prj_id bigint,
    rcvamt numeric,
    refid bigint,
    reftype varchar,
    status varchar,
    totbasepaidamt numeric,
    totbasercvamt numeric,
    totmdramt numeric,
    totpaidamt numeric,
    totrcvamt numeric,
    totsurcamt numeric,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint,
    xrefno varchar
);

CREATE TABLE rcvd (
    id bigserial PRIMARY KEY,
    amount numeric,
    crc_id bigint,
    dno smallint,
    dnote varchar,
    excrate numeric,
    fisrate numeric,
    mdramt numeric,
    mdrexp numeric,
    rcv_id bigint,
    rcvdmtd varchar,
    refid bigint,
    surcamt numeric,
    surcexp numeric
);

CREATE TABLE redeem (
    id bigserial PRIMARY KEY,
    acc_sout bigint,
    active boolean,
    amount numeric,
    code varchar,
    created_at timestamp,
    created_by bigint,
    enddate timestamp,
    isbpgrp1 boolean,
    isbranch boolean,
    isperiode boolean,
    isvoid boolean,
    name varchar,
    qtypoin numeric,
    redeemtype_code varchar,
    startdate timestamp,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE redeemd (
    id bigserial PRIMARY KEY,
    redeem_id bigint,
    type varchar,
    value bigint
);

CREATE TABLE redeemitem (
    id bigserial PRIMARY KEY,
    conv numeric,
    dno smallint,
    item_id bigint,
    qty numeric,
    qtypoin numeric,
    redeem_id bigint,
    unit bigint
);

CREATE TABLE reftype (
    id bigserial PRIMARY KEY,
    code varchar,
    name varchar
);

CREATE TABLE reg (
    id bigserial PRIMARY KEY,
    code varchar,
    isvisible boolean,
    modul_code varchar,
    name varchar,
    updated_at timestamp,
    valeditor varchar,
    value varchar
);

CREATE TABLE reg_districts (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    name varchar,
    regency_code varchar
);

CREATE TABLE reg_provinces (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    name varchar
);

CREATE TABLE reg_regencies (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    name varchar,
    province_code varchar
);

CREATE TABLE sadj (
    id bigserial PRIMARY KEY,
    acc_sadj bigint,
    bp_id bigint,
    branch_id bigint,
    created_at timestamp,
    created_by bigint,
    emp_id bigint,
    isautogen boolean,
    isdraft boolean,
    ismemorized boolean,
    isvoid boolean,
    memorizednote varchar,
    note varchar,
    refid bigint,
    reftype varchar,
    reserved_int1 integer,
    reserved_int2 integer,
    reserved_int3 integer,
    reserved_num1 numeric,
    reserved_num2 numeric,
    reserved_num3 numeric,
    reserved_var2 varchar,
    reserved_var3 varchar,
    sadjmtd varchar,
    status varchar,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE sadjd (
    id bigserial PRIMARY KEY,
    conv numeric,
    dept_id bigint,
    dno smallint,
    dnote varchar,
    item_id bigint,
    newcost numeric,
    oldcost numeric,
    pid varchar,
    prj_id bigint,
    qty numeric,
    qtyx numeric,
    sadj_id bigint,
    unit bigint,
    wh_id bigint
);

CREATE TABLE sale (
    id bigserial PRIMARY KEY,
    acc_ar bigint,
    acc_cash bigint,
    acc_loss bigint,
    active boolean,
    basediscamt numeric,
    basefistaxamt numeric,
    basesubtotal numeric,
    basetaxamt numeric,
    basetotal numeric,
    billaddr varchar,
    bp_id bigint,
    branch_id bigint,
    cash_id bigint,
    cashier_id bigint,
    channel_id bigint,
    coordinate varchar,
    crc_id bigint,
    created_at timestamp,
    created_by bigint,
    dept_id bigint,
    discamt numeric,
    discexp varchar,
    dpamt numeric,
    duedays smallint,
    emp_id bigint,
    excrate numeric,
    fisrate numeric,
    gopay_transaction_id varchar,
    isautogen boolean,
    isdownload boolean,
    isdraft boolean,
    isimport boolean,
    ismemorized boolean,
    isvoid boolean,
    memorizednote varchar,
    midtrans_order_id varchar,
    midtrans_transaction_id varchar,
    note varchar,
    note_emp varchar,
    paidamt numeric,
    paystatus varchar,
    posses_id bigint,
    prj_id bigint,
    reftype varchar,
    revid bigint,
    rounding numeric,
    settledate date,
    shipaddr varchar,
    srep_id bigint,
    status varchar,
    subtotal numeric,
    taxamt numeric,
    taxed boolean,
    taxinc boolean,
    taxnikname varchar,
    taxnikno varchar,
    taxsaledate date,
    taxsaleno varchar,
    termtype varchar,
    total numeric,
    totchgamt numeric,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint,
    version bigint,
    wh_id bigint,
    xrefno varchar
);

CREATE TABLE salebns (
    id bigserial PRIMARY KEY,
    conv numeric,
    cost numeric,
    dno smallint,
    item_id bigint,
    pid varchar,
    promo_id bigint,
    qty numeric,
    qtyx numeric,
    sale_id bigint,
    unit bigint,
    wh_id bigint
);

CREATE TABLE salecrcv (
    id bigserial PRIMARY KEY,
    card_no varchar,
    cash_id bigint,
    mdramt numeric,
    mdrexp numeric,
    note varchar,
    pmtd_id bigint,
    rcvamt numeric,
    sale_id bigint,
    surcamt numeric,
    surcexp numeric,
    track_no varchar
);

CREATE TABLE saled (
    id bigserial PRIMARY KEY,
    basefistotaltaxamt numeric,
    basefistotaltaxamt2 numeric,
    basefistotaltaxamt3 numeric,
    basefistotaltaxamt4 numeric,
    baseprice numeric,
    basesubtotal numeric,
    basetotaltaxamt numeric,
    basetotaltaxamt2 numeric,
    basetotaltaxamt3 numeric,
    basetotaltaxamt4 numeric,
    calcmtd2 varchar,
    calcmtd3 varchar,
    calcmtd4 varchar,
    conv numeric,
    cost numeric,
    dept_id bigint,
    disc2amt numeric,
    discamt numeric,
    discexp varchar,
    dno smallint,
    dnote varchar,
    isbonus boolean,
    item_id bigint,
    itemname varchar,
    listprice numeric,
    pid varchar,
    pkgassort_id bigint,
    prj_id bigint,
    qty numeric,
    qtysret numeric,
    qtyx numeric,
    sale_id bigint,
    saled_dno smallint,
    selection_id bigint,
    so_dno smallint,
    so_id bigint,
    subtotal numeric,
    tax_code varchar,
    tax_code2 varchar,
    tax_code3 varchar,
    tax_code4 varchar,
    taxableamt numeric,
    taxableamt2 numeric,
    taxableamt3 numeric,
    taxableamt4 numeric,
    taxamt numeric,
    taxamt2 numeric,
    taxamt3 numeric,
    taxamt4 numeric,
    totaldisc2amt numeric,
    totaldiscamt numeric,
    totaltaxamt numeric,
    totaltaxamt2 numeric,
    totaltaxamt3 numeric,
    totaltaxamt4 numeric,
    unit bigint,
    wh_id bigint
);

CREATE TABLE salepkgassort (
    id bigserial PRIMARY KEY,
    sale_id bigint
);

CREATE TABLE salepoin (
    id bigserial PRIMARY KEY,
    pointrule_id bigint,
    redeem_id bigint,
    sale_id bigint,
    saledno smallint
);

CREATE TABLE salepromo (
    id bigserial PRIMARY KEY,
    promo_id bigint,
    promo_qty numeric,
    promo_role varchar,
    sale_id bigint,
    saledno smallint
);

CREATE TABLE selection (
    id bigserial PRIMARY KEY,
    code varchar,
    created_at timestamp,
    created_by bigint,
    name varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE selectiond (
    id bigserial PRIMARY KEY,
    dno smallint,
    item_id bigint,
    selection_id bigint
);

CREATE TABLE so (
    id bigserial PRIMARY KEY,
    active boolean,
    basediscamt numeric,
    basefistaxamt numeric,
    basesubtotal numeric,
    basetaxamt numeric,
    basetotal numeric,
    billaddr varchar,
    bp_id bigint,
    branch_id bigint,
    channel_id bigint,
    coordinate varchar,
    crc_id bigint,
    created_at timestamp,
    created_by bigint,
    dept_id bigint,
    discamt numeric,
    discexp varchar,
    dpamt numeric,
    emp_id bigint,
    excrate numeric,
    fisrate numeric,
    isautogen boolean,
    isdownload boolean,
    isdraft boolean,
    ismemorized boolean,
    isvoid boolean,
    memorizednote varchar,
    note varchar,
    note_emp varchar,
    prj_id bigint,
    refid bigint,
    reftype varchar,
    reqdtime timestamp,
    ship_id bigint,
    shipaddr varchar,
    srep_id bigint,
    statstrx_id bigint,
    status varchar,
    subtotal numeric,
    taxamt numeric,
    taxed boolean,
    taxinc boolean,
    total numeric,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint,
    version bigint,
    wh_id bigint,
    xrefno varchar
);

CREATE TABLE sod (
    id bigserial PRIMARY KEY,
    basefistotaltaxamt numeric,
    basefistotaltaxamt2 numeric,
    basefistotaltaxamt3 numeric,
    basefistotaltaxamt4 numeric,
    baseprice numeric,
    basesubtotal numeric,
    basetotaltaxamt numeric,
    basetotaltaxamt2 numeric,
    basetotaltaxamt3 numeric,
    basetotaltaxamt4 numeric,
    calcmtd2 varchar,
    calcmtd3 varchar,
    calcmtd4 varchar,
    conv numeric,
    cost numeric,
    dept_id bigint,
    disc2amt numeric,
    discamt numeric,
    discexp varchar,
    dno smallint,
    dnote varchar,
    item_id bigint,
    itemname varchar,
    listprice numeric,
    pid varchar,
    prj_id bigint,
    qty numeric,
    qtybo numeric,
    qtydelivered numeric,
    qtyondo numeric,
    qtyx numeric,
    qtyxbo numeric,
    qtyxdelivered numeric,
    qtyxondo numeric,
    reqdate date,
    so_id bigint,
    subtotal numeric,
    tax_code varchar,
    tax_code2 varchar,
    tax_code3 varchar,
    tax_code4 varchar,
    taxableamt numeric,
    taxableamt2 numeric,
    taxableamt3 numeric,
    taxableamt4 numeric,
    taxamt numeric,
    taxamt2 numeric,
    taxamt3 numeric,
    taxamt4 numeric,
    totaldisc2amt numeric,
    totaldiscamt numeric,
    totaltaxamt numeric,
    totaltaxamt2 numeric,
    totaltaxamt3 numeric,
    totaltaxamt4 numeric,
    unit bigint,
    wh_id bigint
);

CREATE TABLE spaid (
    id bigserial PRIMARY KEY,
    amount numeric,
    crc_id bigint,
    dept_id bigint,
    dno smallint,
    dnote varchar,
    excrate numeric,
    fisrate numeric,
    isfiscal boolean,
    prj_id bigint,
    rcv_id bigint,
    refid bigint,
    refno varchar,
    reftype varchar
);

CREATE TABLE srep (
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
    status varchar,
    updated_at timestamp,
    updated_by bigint,
    zipcode varchar
);

CREATE TABLE sreq (
    id bigserial PRIMARY KEY,
    active boolean,
    approvedby bigint,
    branch_id bigint,
    checkedby varchar,
    created_at timestamp,
    created_by bigint,
    dept_id bigint,
    emp_id bigint,
    isautogen boolean,
    isdraft boolean,
    isvoid boolean,
    note varchar,
    note_emp varchar,
    prj_id bigint,
    status varchar,
    trxdate timestamp,
    trxno varchar,
    trxtype varchar,
    updated_at timestamp,
    updated_by bigint,
    xrefno varchar
);

CREATE TABLE sreqd (
    id bigserial PRIMARY KEY,
    conv numeric,
    dept_id bigint,
    dno smallint,
    dnote varchar,
    item_id bigint,
    itemname varchar,
    pid varchar,
    prj_id bigint,
    qty numeric,
    qtyordered numeric,
    qtyreject numeric,
    qtyx numeric,
    reqdate date,
    sreq_id bigint,
    unit bigint,
    wh_id bigint
);

CREATE TABLE stock (
    id bigserial PRIMARY KEY,
    _xt boolean,
    active boolean,
    avgcost numeric,
    expdate date,
    item_id bigint,
    itemid varchar,
    lastupdate timestamp,
    location varchar,
    lopempid varchar,
    opname_date date,
    opname_emp_id bigint,
    opname_usr_id bigint,
    pid varchar,
    qty numeric,
    qtydefect numeric,
    qtydesc varchar,
    qtymax numeric,
    qtymin numeric,
    qtypo numeric,
    qtyreorder numeric,
    qtyso numeric,
    qtyx numeric,
    qtyxdefect numeric,
    qtyxpo numeric,
    qtyxso numeric,
    subtotal numeric,
    totcost numeric,
    updated_at timestamp,
    wh_id bigint,
    whid varchar
);

CREATE TABLE tax (
    id bigserial PRIMARY KEY,
    acc_onpurc bigint,
    acc_onsale bigint,
    active boolean,
    calcdpp varchar,
    code varchar,
    created_at timestamp,
    created_by bigint,
    expr varchar,
    expr_noreg varchar,
    isdefault boolean,
    name varchar,
    updated_at timestamp,
    updated_by bigint,
    version bigint
);

CREATE TABLE unit (
    id bigserial PRIMARY KEY,
    conv numeric,
    idx smallint,
    item_id bigint,
    unit varchar,
    updated_at timestamp
);

CREATE TABLE usr (
    id bigserial PRIMARY KEY,
    active boolean,
    auth_key varchar,
    created_at timestamp,
    created_by bigint,
    emp_id bigint,
    grp_id bigint,
    ispos boolean,
    lastloginfrom varchar,
    lastlogintime timestamp,
    login varchar,
    name varchar,
    passwd varchar,
    pin varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE usrdevice (
    id bigserial PRIMARY KEY,
    deviceid varchar,
    devicename varchar,
    usr_id bigint
);

CREATE TABLE usrinfo (
    id bigserial PRIMARY KEY,
    cmpname varchar,
    dbname varchar,
    regid varchar
);

CREATE TABLE usrset (
    id bigserial PRIMARY KEY,
    settype varchar,
    usr_id bigint,
    val bigint
);

CREATE TABLE wh (
    id bigserial PRIMARY KEY,
    active boolean,
    code varchar,
    created_at timestamp,
    created_by bigint,
    isautoreconcilein boolean,
    isautoreconcileout boolean,
    name varchar,
    updated_at timestamp,
    updated_by bigint
);

CREATE TABLE whprv (
    id bigserial PRIMARY KEY,
    acsval varchar,
    enabled boolean,
    grp_id bigint,
    wh_id bigint
);
