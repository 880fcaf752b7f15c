/*
 * Rewrites upload errors about duplicate salesman or business-partner codes into a short duplicate
 * notice plus the code already registered. The detail is split into lines, and the first line
 * carrying both the numbered-item and "sudah digunakan" markers sets a heading. A probe over the
 * numbers 1, 2, ... then finds the item number, so the code between prefix and suffix can be cut
 * out. If no code is extracted, the section marker is swapped for an upload-failed heading, and in
 * either case convert ends true for these two kinds.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;
import com.galdenix.bee.bl.exception.converter.ErrorMessageConverterConstant;

import java.util.Map;

public class PKSyncExceptionMessageConverter extends ErrorMessageConverter {

    @Override
    public void convert(String exdetail, Class clazz) {
	super.convert(exdetail, clazz);
	String resultMessage = exdetail;
	String errorCode = null;
	boolean cryptic = true;
	String link = null;
	String guide = null;
	boolean convert = false;

	try {
	    // SREP is checked before BP, so a detail containing both markers is handled only as a
	    // salesman error.
	    if (exdetail != null && exdetail.length() > 0
		    && exdetail.indexOf("SREP. ") >= 0) {
		String[] exdetailArr = exdetail.split("\n");
		if (exdetailArr != null && exdetailArr.length > 0) {
		    for (int i = 0; i < exdetailArr.length; i++) {
			String exdetailArr_i = exdetailArr[i];
			if (exdetailArr_i != null && exdetailArr_i.length() > 0
				&& exdetailArr_i.contains(". Kode: ")
				&& exdetailArr_i.contains(" sudah digunakan")) {
			    resultMessage = "Indikasi Duplicat Salesman !";

			    int j = 1;
			    // a numbered prefix can't be longer than the line itself
			    while (!convert && j <= exdetailArr_i.length()) {
				String prefix = j + ". Kode: ";
				String sufix = " sudah digunakan";
				String code = "";
				if (exdetailArr_i.contains(prefix)
					&& exdetailArr_i.contains(sufix)) {
				    code = exdetailArr_i.substring(exdetailArr_i.indexOf(prefix) + prefix.length(), exdetailArr_i.indexOf(sufix));
				}
				if (code != null && code.length() > 0) {
				    resultMessage = resultMessage +
					    "\nKode salesman " + code +
					    " sudah terdaftar di backoffice.";
				    convert = true;
				} else {
				    j++;
				}
			    }
			}

			// Processing stops at the first line that produced a code, so later duplicates in the
			// same detail are not reported.
			if (convert) {
			    break;
			}
		    }
		}

		// If a line matched the markers but gave no code, resultMessage already holds the
		// duplicate heading and the replace finds nothing to change. convert is set regardless.
		if (!convert) {
		    resultMessage = resultMessage.replace("SREP. ", "Gagal upload salesman\n");
		    convert = true;
		}
	    } else if (exdetail.indexOf("BP. ") >= 0) {
		String[] exdetailArr = exdetail.split("\n");
		if (exdetailArr != null && exdetailArr.length > 0) {
		    for (int i = 0; i < exdetailArr.length; i++) {
			String exdetailArr_i = exdetailArr[i];
			if (exdetailArr_i != null && exdetailArr_i.length() > 0
				&& exdetailArr_i.contains(
					". Nomor Mitra Bisnis #")
				&& exdetailArr_i.contains(" sudah digunakan")) {
			    resultMessage = "Indikasi Duplicat Member !";

			    int j = 1;
			    // a numbered prefix can't be longer than the line itself
			    while (!convert && j <= exdetailArr_i.length()) {
				String prefix = j + ". Nomor Mitra Bisnis #";
				String sufix = " sudah digunakan";
				String code = "";
				if (exdetailArr_i.contains(prefix)
					&& exdetailArr_i.contains(sufix)) {
				    code = exdetailArr_i.substring(exdetailArr_i.indexOf(prefix) + prefix.length(), exdetailArr_i.indexOf(sufix));
				}

				if (code != null && code.length() > 0) {
				    resultMessage = resultMessage +
					    "\nKode member " + code +
					    " sudah terdaftar di backoffice.";
				    convert = true;
				} else {
				    j++;
				}
			    }
			}

			if (convert) {
			    break;
			}
		    }
		}

		if (!convert) {
		    // Text with the BP marker but no matching line has "BP. " replaced by the
		    // upload-failed heading.
		    resultMessage = resultMessage.replace("BP. ", "Gagal upload member\n");
		    convert = true;
		}
	    }
	} catch (Exception ex) {
	}

	Map<String, Object> map = getMap();
	map.put(ErrorMessageConverterConstant.ERRORCODE, errorCode);
	map.put(ErrorMessageConverterConstant.RESULTMESSAGE, resultMessage);
	map.put(ErrorMessageConverterConstant.CRYPTIC, cryptic);
	map.put(ErrorMessageConverterConstant.LINK, link);
	map.put(ErrorMessageConverterConstant.GUIDE, guide);
	map.put(ErrorMessageConverterConstant.CONVERT, convert);
    }

}
