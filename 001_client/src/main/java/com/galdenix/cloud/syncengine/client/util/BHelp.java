package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.lib.security.Hash;
import com.galdenix.lib.security.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;

import org.openide.util.Exceptions;

/**class help untuk kebutuhan umum yang biasanya dipakai bersama*/
public class BHelp {
    /**
     * SimpleDateFormat is not thread-safe and these instances are shared by all callers; the
     * synchronized methods below share the class lock.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat formatter_date = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * XXX writes the default zone's offset, such as "+07:00", or "Z" when the offset is zero.
     */
    private static final DateFormat formatter_timezone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm:ss");

    /** fungsi untuk menambahkan single quote pada value yang akan menjadi sql statement
     * @param s adalah teks string yg akan ditambahkan single quotenya
     * @return teks string yang sudah ditambahkan single quote. Jika s diisi dengan null atau empty string (length < 1) maka yang di return adalah null
     */
    public static String QuoteSingle(String s) {
        // Empty strings count as absent here: "" returns null, not ''.
        return QuoteSingle (s, true); 
    }
    
    /** fungsi untuk menambahkan single quote pada value yang akan menjadi sql statement
     * @param s adalah teks string yg akan ditambahkan single quotenya
     * @param ignoreEmptyString, bila diisi dengan true dan s diisi dengan empty string (length < 1) atau null, maka yang akan dikembalikan adalah null
     * bila diisi dengan false dan s diisi dengan empty string (length < 0) atau null, maka yang akan dikembalikan adalah null
     * @return teks string yang sudah ditambahkan single quote. Jika s diisi dengan null, maka yang di return adalah null
     * Jika an empty string, yang dikembalikan adalah single quote dua kali ('').
     */    
    public static String QuoteSingle(String s, boolean ignoreEmptyString) {
        if (s != null) {
            if (ignoreEmptyString  && s.length() < 1) 
                return null;
            else if (!ignoreEmptyString && s.length() < 0)
                return null;
            else {
                StringBuilder combine=new StringBuilder();
                int i=s.indexOf("'");
                // backslash di-escape dulu agar tidak bisa membatalkan escape single quote
                String[] splits=s.replace("\\", "\\\\").split("'");
                for(i=0; i<splits.length;++i){
                    combine.append(splits[i]);
                    if(i < splits.length-1){
                        combine.append("\\'");
                    }
                }
                // split drops trailing empty strings, so a trailing quote is lost there and
                // re-added here: "ab'" splits to ["ab"] and ends as 'ab\''.
                if(s.endsWith("'")){
                    combine.append("\\'");
                }
                // it's becomes 'it\'s' and a\b becomes 'a\\b'.
                return String.format("'%s'", combine.toString());

            }
        } else
            return null;
    }
    
    /**
     * Format timestamp dengan offset timezone lokal aplikasi
     *
     * @param timestamp
     * @return String
     */
    public static synchronized String formatTimestamp_TimeZone(Timestamp timestamp) {
        return formatter_timezone.format(timestamp);
    }
    
    public static synchronized String formatTimestamp_Download(Timestamp timestamp) {
        return formatter_timezone.format(timestamp);
    }
    
    public static synchronized String formatTimestamp_Upload(Timestamp timestamp) {
        return formatter_timezone.format(timestamp);
    }
    
    public static synchronized String formatDate_Upload(Date date) {
        return formatter_timezone.format(date);
    }
    
    /**
     * Fungsi untuk mengisi timestamp dari data raw json
     * Jika Timestamp tujuan kosong, isi dengan timestamp dari raw json
     * Jika timestamp dari raw json lebih besar, maka isi dengan raw json
     * Jika timestamp dari raw json lebih kecil, maka tidak dilakukan apa2
     * @param timeStampWithTimeZone raw string timestamp (dengan timezone) dari json
     * @param timestamp timestamp yang akan diisi
     * @return Timestamp berupa Timestamp tujuan (timestamp) / timestamp yang baru
     */
    public static Timestamp setTimeStamp(String timeStampWithTimeZone, Timestamp timestamp) {
        // Only moves the value forward. An existing timestamp is changed in place with setTime, so
        // every holder of that object sees the later time; a null timestamp gets a new object.
        LocalDateTime parsedTimeStamp = getLocalDateTime(timeStampWithTimeZone);
        if(parsedTimeStamp != null) {
            if (timestamp == null) {
                // kosong, timestamp diisi dengan raw string timestamp dari json
                timestamp = Timestamp.valueOf(parsedTimeStamp);
            } else if (timestamp.before(Timestamp.valueOf(parsedTimeStamp))) {
                // timestamp tujuan lebih kecil dari raw string, maka timestamp tujuan diisi dengan raw string timestamp
                timestamp.setTime(Timestamp.valueOf(parsedTimeStamp).getTime());
            }
            // else, timestamp tujuan lebih besar dari raw string, maka tidak dilakukan apa2
        }
        // Null, empty or the zero-year string returns timestamp unchanged, possibly null.
        return timestamp;
    }
    
    /**
     * Alternatif dari getTimestampLocalTimeZone
     * Agar, method tetap memberikan local timezone namun masih bisa diakses untuk operasi tertentu
     *
     * @param timeStampWithTimeZone timestamp dengan timezone
     * @return null jika timeStampWithTimeZone is null, empty, atau 0001-01-01T00:00:00Z.  Return LocalDateTime.
     */
    public static synchronized LocalDateTime getLocalDateTime(String timeStampWithTimeZone) {
        // "0001-01-01T00:00:00Z" is treated as no value. Input must carry an offset or parse
        // throws; "T10:00:00Z" becomes 17:00 in a +07:00 default zone.
        if (null != timeStampWithTimeZone && timeStampWithTimeZone.length() > 0 && !timeStampWithTimeZone.equals("0001-01-01T00:00:00Z")) {
            final LocalDateTime local = OffsetDateTime.parse(timeStampWithTimeZone).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            return local;
        }
        return null;
    }
    
    /**
     * Mengembalikan timestamp dari server dengan timezone menjadi local zone
     * 
     * @param timeStampWithTimeZone timestamp dengan timezone
     * @return null, jika timeStampWithTimeZone is null or an empty string.  Jika tidak, mengembalikan timestamp
     */
    public static synchronized Timestamp getTimestampLocalTimeZone(String timeStampWithTimeZone) {
        LocalDateTime local = getLocalDateTime(timeStampWithTimeZone);
        if(local != null) {
            final Timestamp ts = Timestamp.valueOf(local);
            return ts;
        }
        return null;        
    }
    
    /**
     * Merubah timezone pada parsing date menjadi local
     *
     * @param timeStampWithTimeZone timestamp dengan timezone
     * @return null jika timeStampWithTimeZone is null or empty.  Selain itu, akan ada LocalDateTime
     * dengan jam 0
     */
    public static synchronized LocalDateTime getLocalDateTime0Hours(String timeStampWithTimeZone) {
        if (null != timeStampWithTimeZone && timeStampWithTimeZone.length() > 0 && !timeStampWithTimeZone.equals("0001-01-01T00:00:00Z")) {
            // withHour(0) clears only the hour: 17:30:15 local becomes 00:30:15.
            final LocalDateTime local = OffsetDateTime.parse(timeStampWithTimeZone).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().withHour(0);
            return local;
        }
        return null;
    }
    
    /**
     * Merubah timezone pada parsing date menjadi local
     *
     * @param timeStampWithTimeZone timestamp dengan timezone
     * @return null jika timeStampWithTimeZone is null or empty.  Selain itu, akan ada Timestamp
     * dengan jam 0
     */
    public static synchronized Timestamp getTimestampLocalTimeZone0Hours(String timeStampWithTimeZone) {
        LocalDateTime local = getLocalDateTime0Hours(timeStampWithTimeZone);
        if(local != null) {
            final Timestamp ts = Timestamp.valueOf(local);
            return ts;
        }
        return null;        
    }
    
    /**
     * Takes a plain date or a date-time; time and offset are cut off without zone conversion, so
     * the day is the one written in the string. Parse errors come out as IllegalStateException.
     */
    public static synchronized Date getDateWithoutTimeZone(String date) {
        if (date != null && date.length() > 0 && !date.equals("0001-01-01T00:00:00Z")) {
            String dateFix = date;
            // May be the date are come with timezone, so be removed
            if (date.endsWith("T00:00:00Z")) {
                dateFix = date.replaceAll("T00:00:00Z", "");
            } else if (date.contains("T")) { // If comes with time, let's remove that
                dateFix = date.split("T")[0];
            }
            try {
                return new Date(formatter_date.parse(dateFix).getTime());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return null;
    }
    
    /**
     * Get Time without timezone (yes, pure time)
     * @param time
     * @return 
     */
    public static synchronized Time getTimeWithoutTimeZone(String time) {
        if (null != time && time.length() > 0) {
            try {
                // The resulting Time lies on the epoch day in the default zone.
                return new Time(formatter_time.parse(time).getTime()); 
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return null;

    }    
            
    public static Timestamp getCurrentDateTime() {
        return new Timestamp(System.currentTimeMillis());
    }
    
    /**
     * Mengembalikan sebuah String berupa tanggal waktu format yyyy-MM-dd
     * HH:mm:ss
     *
     * @param timestamp
     * @return String
     */
    public static synchronized String formatTimestamp(Timestamp timestamp) {
        // Local time of the default zone, with no offset in the text.
        return FORMATTER.format(timestamp);
    }

    /**
     * Mengembalikan sebuah String berupa tanggal waktu format yyyy-MM-dd
     * HH:mm:ss
     *
     * @param date
     * @return String
     */
    public static synchronized String formatDate(Date date) {
        return FORMATTER.format(date);
    }

    /**
     * Parse tanggal waktu dengan format yyyy-MM-dd HH:mm:ss
     * @param date
     * @return
     * @throws ParseException 
     */
    public static synchronized java.util.Date formatDate(String date) throws ParseException {
        return FORMATTER.parse(date);
    }
    
    // fungsi untuk challenge
    public static String getChalllengeCompName() throws Exception {
        ParseCompName();
        return Code;
    }
    
    public static String getChalllengeCompName(String compname) throws Exception {
        ParseCompName(compname);
        return Code;
    }    
    private static String MyID;
    private static String Code;
    
     private static void GenerateID() throws IOException{
      String mac=NetworkInfo.getMACAddress();
    MyID=mac;
    }
          
     private static void ParseCompName() throws Exception {
        try {
            String compname=InetAddress.getLocalHost().getHostName();
            if(compname.length()>35){
                compname=compname.substring(0, 35);
            }
            GenerateID();
            // Characters 8 to 12 of Hash.getMD5_Hash of the MAC address, then the host name cut to
            // 35 characters, then characters 18 to 22, joined by hyphens.
            Code=Hash.getMD5_Hash(MyID).substring(8, 13)+"-"+compname+"-"+Hash.getMD5_Hash(MyID).substring(18, 23);
        } catch (UnknownHostException ex) {
            Exceptions.printStackTrace(ex);
            // Rethrown as UnknownHostException so callers can still catch that type; other
            // failures become a plain Exception.
            throw new UnknownHostException("Kesalahan, " + ex.getMessage());
           
        } catch (IOException | NoSuchAlgorithmException ex) {
            Exceptions.printStackTrace(ex);
            throw new Exception("Kesalahan, " + ex.getMessage());
        }
    }
     
      /**
       * Same code as ParseCompName() but with the given name; a null name throws
       * NullPointerException, which is not wrapped.
       */
      private static void ParseCompName(String compname) throws Exception {
        try {
            String compname1=compname;
            if(compname1.length()>35){
                compname1=compname1.substring(0, 35);
            }
            GenerateID();
            Code=Hash.getMD5_Hash(MyID).substring(8, 13)+"-"+compname1+"-"+Hash.getMD5_Hash(MyID).substring(18, 23);
        } catch (UnknownHostException ex) {
            Exceptions.printStackTrace(ex);
            throw new UnknownHostException("Kesalahan, " + ex.getMessage());
           
        } catch (IOException | NoSuchAlgorithmException ex) {
            Exceptions.printStackTrace(ex);
            throw new Exception("Kesalahan, " + ex.getMessage());
        }
    }
    
    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isNotNullOrEmpty(String value) {
        if (value == null || value.isEmpty()) return false;
        return true;
    }
}
