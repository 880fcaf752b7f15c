/*
 * Static helpers that quote strings for single-quoted literals and format timestamps and dates as
 * "yyyy-MM-dd HH:mm:ss". They also build a machine code from a hash of the MAC address and a
 * computer name. getChalllengeCompName() stores its result in the static field Code and then
 * returns that field, so both overloads share that state.
 */
package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.bee.bl.exception.DlgError;
import com.galdenix.lib.security.Hash;
import com.galdenix.lib.security.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.openide.util.Exceptions;

public class BHelp {

    /**
     * SimpleDateFormat is not thread-safe, which is why both format methods are synchronized.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //variabel untuk pembuatan ChallangaName
    private static String MyID;
    /**
     * Holds the result of the last ParseCompName run. It stays unchanged, or null before the first
     * success, when parsing fails.
     */
    private static String Code;

    public static String QuoteSingle(String value) {
        return QuoteSingle(value, true);
    }

    /**
     * With allowSpace true, an empty string gives null. With false, the length < 0 test never
     * passes, so an empty string gives "''".
     */
    public static String QuoteSingle(String value, boolean allowSpace) {
        if (value == null) {
            return null;
        } else if (allowSpace && value.length() < 1) {
            return null;
        } else if (!allowSpace && value.length() < 0) {
            return null;
        } else {
            StringBuilder combine = new StringBuilder();
            value.indexOf("'");
            // Backslashes are doubled before splitting so that they cannot join with the quote
            // escapes added below. Example: it's splits into "it" and "s", and the result is
            // 'it\'s'.
            String[] splits = value.replace("\\", "\\\\").split("'");
            for (int i = 0; i < splits.length; i++) {
                combine.append(splits[i]);
                if (i < (splits.length - 1)) {
                    combine.append("\\'");
                }
            }
            // split drops a trailing empty piece, so ab' gives only "ab" and no separator is
            // added. This check adds the \' so that the result is 'ab\''.
            if (value.endsWith("'")) {
                combine.append("\\'");
            }
            return String.format("'%s'", combine.toString());
        }
    }

    public static Timestamp getCurrentDateTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static synchronized String formatTimestamp(Timestamp value) {
        return FORMATTER.format(value);
    }

    public static synchronized String formatDate(Date value) {
        return FORMATTER.format(value);
    }

    /**
     * Returns null, or the earlier code, if ParseCompName fails, because it fails only after
     * showing an error dialog.
     */
    public static String getChalllengeCompName() {                        
        ParseCompName();
        return Code;
    }
    
    public static String getChalllengeCompName(String NamaComp) {
        ParseCompName(NamaComp);
        return Code;
    }

    private static void GenerateID() throws IOException {
        String tmpMacAddress;
        tmpMacAddress = NetworkInfo.getMACAddress();                
        MyID = tmpMacAddress;
    }

    /**
     * Host names longer than 35 characters are cut to the first 35. Code is characters 8–12 of the
     * MAC hash, the name, then characters 18–22, joined by hyphens.
     */
    private static void ParseCompName() {                
        try {
            String compname=InetAddress.getLocalHost().getHostName();
            if (compname.length()>35) {
                compname=compname.substring(0, 35);
            }
            GenerateID();
            Code = Hash.getMD5_Hash(MyID).substring(8,13) + "-"+compname+"-" + Hash.getMD5_Hash(MyID).substring(18,23);                       
        } catch (UnknownHostException ex) {
            Exceptions.printStackTrace(ex);
            new DlgError("Kesalahan, "+ex.getMessage());            
        } catch (IOException | NoSuchAlgorithmException ex) {
            Exceptions.printStackTrace(ex);
            new DlgError("Kesalahan, "+ex.getMessage());            
        }
    }
    
    /**
     * A null NamaComp throws a NullPointerException at length(), which the catch blocks do not
     * handle. Otherwise it follows the same steps as the no-argument version.
     */
    private static void ParseCompName(String NamaComp) {                
        try {
            String compname=NamaComp;
            if (compname.length()>35) {
                compname=compname.substring(0, 35);
            }
            GenerateID();
            Code = Hash.getMD5_Hash(MyID).substring(8,13) + "-"+compname+"-" + Hash.getMD5_Hash(MyID).substring(18,23);                       
        } catch (UnknownHostException ex) {
            Exceptions.printStackTrace(ex);
            new DlgError("Kesalahan, "+ex.getMessage());            
        } catch (IOException | NoSuchAlgorithmException ex) {
            Exceptions.printStackTrace(ex);
            new DlgError("Kesalahan, "+ex.getMessage());            
        }
    }    
}
