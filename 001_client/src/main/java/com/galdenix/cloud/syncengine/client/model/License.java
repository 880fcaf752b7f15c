/*
 * Names a license table and its column keys as constants, next to a plain bean with an id, a name,
 * a number and an expiry date. The column names do not match the field names, and this class does
 * no mapping between them.
 */
package com.galdenix.cloud.syncengine.client.model;

import java.util.Date;

public class License {

    public static final String TBL_NAME = "license";

    // Column Names
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String SERIAL = "serial_number";
    public static final String EXPDATE = "expdate";


    private Integer id;
    private String licName;
    private String licNumber;
    /**
     * The setter stores the given Date object itself, so later changes to that object show through
     * the getter.
     */
    private Date licExp;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLicName() {
        return licName;
    }

    public void setLicName(String licName) {
        this.licName = licName;
    }

    public String getLicNumber() {
        return licNumber;
    }

    public void setLicNumber(String licNumber) {
        this.licNumber = licNumber;
    }

    public Date getLicExp() {
        return licExp;
    }

    public void setLicExp(Date licExp) {
        this.licExp = licExp;
    }
}
