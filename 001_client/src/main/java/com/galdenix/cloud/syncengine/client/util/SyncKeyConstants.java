/*
 * Holds the string codes that name sync operations, in three prefix groups: SYNC_KEY_ for single
 * data sets, SYNC_P_, and SYNC_UP_. Interface fields are implicitly public, static and final, so
 * any class can read them or implement the interface to use them unqualified.
 */
package com.galdenix.cloud.syncengine.client.util;

public interface SyncKeyConstants {
	
	/**
	 * These are compile-time constants, which Java copies into every class that uses them, so
	 * changing a value needs those classes to be recompiled.
	 */
	static final String SYNC_KEY_INITIAL="INITIAL";

	static final String SYNC_KEY_BP = "BP";
	static final String SYNC_KEY_BPCONT = "BPCONT";
	static final String SYNC_KEY_BPBPTYPE = "BPBPTYPE";
	static final String SYNC_KEY_BPADDR = "BPADDR";
	static final String SYNC_KEY_EMAILMETA = "EMAILMETA";
	static final String SYNC_KEY_BPACCOUNT = "BPACCOUNT";

	static final String SYNC_KEY_ITEM = "ITEM";
	static final String SYNC_KEY_ITEMPURCTAX = "ITEMPURCTAX";
	static final String SYNC_KEY_ITEMSALETAX ="ITEMSALETAX";

	static final String SYNC_KEY_ITEMBARCODE = "ITEMBARCODE";
	static final String SYNC_KEY_ITEMPOS="ITEMPOS";
	static final String SYNC_KEY_ITEMBRANCH="ITEMBRANCH";
	static final String SYNC_KEY_ITEMDG="ITEMDG";
	static final String SYNC_KEY_ITEMTAX="ITEMTAX";
	static final String SYNC_KEY_ITEMUNIT="ITEMUNIT";
	static final String SYNC_KEY_ITEMPROMO="ITEMPROMO";
	/**
	 * The value is "ITEMFAVORIT", not the constant's name, so any code matching the raw string
	 * must use that spelling.
	 */
	static final String SYNC_KEY_ITEMFAV = "ITEMFAVORIT";
	static final String SYNC_KEY_PKGASSORT = "PKGASSORT";

	static final String SYNC_KEY_CHANNEL="CHANNEL";
	static final String SYNC_KEY_QTYPRICE="QTYPRICE";
	static final String SYNC_KEY_SREP="SREP";
	static final String SYNC_KEY_TAX="TAX";
	static final String SYNC_KEY_GRPPRV="GRPPRV";
	static final String SYNC_KEY_LOGRESET = "LOGRESET";
	
	static final String SYNC_KEY_PRICE="PRICE";
	static final String SYNC_KEY_STOCK="STOCK";
	static final String SYNC_KEY_SALE="SALE";
	static final String SYNC_KEY_MASTERCHANGE="MASTERCHANGE";
	static final String SYNC_KEY_POINRULE="POINRULE";
	static final String SYNC_KEY_REDEEM="REDEEM";
	static final String SYNC_KEY_POINTSTOCKIN="POINTSTOCKIN";
	static final String SYNC_KEY_POINTSTOCKOUT="POINTSTOCKOUT";

	static final String SYNC_KEY_CHECKPLUGIN ="CHECKPLUGIN";
	

	/**
	 * The SYNC_P_ codes differ in value from every SYNC_KEY_ code, so one string can tell the two
	 * groups apart.
	 */
	static final String SYNC_P_ALL="SYNCALL";
	static final String SYNC_P_BP="SYNCPAKETBP";
	static final String SYNC_P_INITIALANDBP = "SYNCPAKETINITIALANDBP";
	static final String SYNC_P_ITEMPRICE = "SYNCPAKETTANPABP";
	static final String SYNC_P_BP2 = "SYNCPAKETBP2";
	static final String SYNC_P_POINSTOCK="SYNCPAKETPOINSTOCK";


	static final String SYNC_UP_SALE = "UPLOADSALE";
	static final String SYNC_UP_BP = "UPLOADBP";
	static final String SYNC_UP_LOG="UPLOADLOG";
	/**
	 * These two use a lowercase "dl" prefix, unlike the other values, so a case-sensitive
	 * comparison must match that exact case.
	 */
	static final String SYNC_P_SO="dlSO";
	static final String SYNC_P_SALE="dlSALE";
	static final String SYNC_UP_ITEMFAV = "UPLOADITEMFAV";
	static final String SYNC_UP_DB = "UPLOADDATABASE";
	/**
	 * The value is "UPLOASREP" as written; callers comparing raw strings must use that text, not
	 * one built from the constant's name.
	 */
	static final String SYNC_UP_SREP= "UPLOASREP";
	static final String SYNC_UP_POINSTOCK= "UPLOADPOINSTOCK";
	static final String SYNC_UP_POIN="UPLOADPOIN";
	
}
