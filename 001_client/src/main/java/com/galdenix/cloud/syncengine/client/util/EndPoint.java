/*
 * String constants grouped by kind: license check, initial downloads, package and selection data,
 * loyalty points, user data and uploads. Interface fields are implicitly public static final, so
 * callers read them as EndPoint.NAME, or unqualified in implementing classes.
 */
package com.galdenix.cloud.syncengine.client.util;

public interface EndPoint {

    public final String CHECKLICENSE = "checklicense";

    public final String INITIAL = "initial";
    public final String INITIALBP = "initialbp";
    public final String INITIALBPADDR = "initialbpaddr";
    public final String INITIALEMAILMETA = "initialemailmeta";
    public final String INITIALBPCONT = "initialbpcont";
    public final String INITIALBPACCOUNT = "initialbpaccount";
    public final String INITIALBPBPTYPE = "initialbpbptype";
    public final String INITIALITEM = "initialitem";
    public final String INITIALITEMBARCODE = "initialitembarcode";
    public final String INITIALITEMPOS = "initialitempos";
    public final String INITIALITEMSALETAX = "initialitemsaletax";
    public final String INITIALITEMPURCTAX = "initialitempurctax";
    public final String INITIALITEMBRANCH = "initialitembranch";
    public final String INITIALITEMDG = "initialitemdg";
    public final String INITIALITEMTAX = "initialitemtax";
    /**
     * The value "initialunit" drops the ITEM part of the constant's name.
     */
    public final String INITIALITEMUNIT = "initialunit";
    public final String INITIALDEALTYPE = "initialdealtype";
    public final String INITIALPROMO = "initialpromo";
    public final String INITIALPROMOMULTI = "initialpromomulti";
    /**
     * From here to INITIALITEMFAVORITE the values omit the "initial" prefix that the names carry,
     * so a name is not a reliable guide to its string.
     */
    public final String INITIALPRICE = "price";
    public final String INITIALSTOCK = "stock";
    public final String INITIALSO = "so";
    public final String INITIALRCV = "rcv";
    public final String INITIALSALE = "sale";
    public final String INITIALITEMFAVORITE = "itemfavorite";

    /**
     * Package-assortment and selection keys, each with a companion key that adds a trailing d.
     */
    public final String PKGASSORT = "pkgassort";
    public final String PKGASSORTD = "pkgassortd";
    public final String SELECTION = "selection";
    public final String SELECTIOND = "selectiond";

    public final String PKGASSORTBRANCH = "pkgassortbranch";

    public final String MASTERCHANGE = "masterchange";
    public final String CHANNEL = "channel";
    public final String QTYPRICE = "qtyprice";
    public final String INITIALSREP = "initialsrep";
    public final String INITIALTAX = "initialtax";

    //group item privilege
    public final String GRPPRV = "grpprv";
    
    public final String LOGRESET = "logreset";

    /**
     * Loyalty point keys for point types, redeem types, rules and redeems, several with a
     * d-suffixed companion like the package keys above.
     */
    public final String POINTYPE = "pointype";
    public final String REDEEMTYPE = "redeemtype";
    public final String POINRULE = "poinrule";
    public final String POINRULED = "poinruled";
    public final String POINRULEITEM = "poinruleitem";
    public final String REDEEM = "redeem";
    public final String REDEEMD = "redeemd";
    public final String REDEEMITEM = "redeemitem";
    
    public final String POINTSTOCKIN = "pointstockin";
    public final String POINTSTOCKOUT = "pointstockout";
    
    public final String CHECKPLUGINPOIN = "checkpluginpoin";

    public final String CHECKPLUGINITEMBRANCH = "checkpluginitembranch";
    
    //User
    public final String INITIALUSERDEVICE = "userdevice";
    /**
     * As with INITIALPRICE onward, these user keys drop the "initial" prefix in their values.
     */
    public final String INITIALUSERINFO = "userinfo";
    
    //update data array batch
    public final String UPLOADBP = "uploadbp";
    public final String UPLOADSREP = "uploadsrep";
    public final String UPLOADSALE = "uploadsale";
    public final String UPLOADLOG = "uploadlog";
    /**
     * DELETEITEMFAVORITE and UPLOADITEMFAVORITE shorten "favorite" to "fav" in their values.
     */
    public final String DELETEITEMFAVORITE = "deleteitemfav";
    public final String UPLOADITEMFAVORITE = "uploaditemfav";
    public final String UPLOADDB = "uploaddb";
    
    /**
     * SyncDataUtil passes the literal "UPLOADPOIN" to UploadUtil_V2.upload rather than reading
     * this constant.
     */
    public final String UPLOADPOINSTOCK = "uploadpoinstock";
    public final String UPLOADPOIN = "uploadpoin";
}
