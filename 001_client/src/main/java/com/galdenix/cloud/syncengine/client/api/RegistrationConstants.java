/*
 * Groups shared constants in an interface, where every field is implicitly public, static and
 * final, so implementing classes use them unqualified and others write RegistrationConstants.NAME.
 */
package com.galdenix.cloud.syncengine.client.api;

public interface RegistrationConstants {

	static final String TYPE_BPD = "BPD", PLAN_UKM = "UKM", COSTTYPE_AVG = "AVG";
	static final int CRC_ID = 1, SIGNUP_STEP = 2;
	static final String BUSINESS_ID_OTHER = "999";
	
	static final String TYPE_CAPTCHA_DESKTOP = "desktop", CAPTCHA_NONE = "nocaptcha";	
	static final String CAPTCHA_SITE_KEY = "", CAPTCHA_VERSION = "v2";
	static final String CAPTCHA_HOST = "127.0.0.1";
	
	static final String ITEM_CODE_AUTO = "AUTO";
	
}
