/*
 * Gson model of a user-info reply: a status flag plus a nested Data object holding four string
 * fields read from the JSON keys named in the annotations.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsrInfoReturn {

  @SerializedName("status")
  @Expose
  private Boolean status;
  /**
   * Stays null when the reply has no data object.
   */
  @SerializedName("data")
  @Expose
  private UsrInfoReturn.Data data;

  /**
   * Non-static inner class, so creating one in code needs an enclosing UsrInfoReturn.
   */
  public class Data {

    @SerializedName("cmpname")
    @Expose
    private String cmpname;
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("dbname")
    @Expose
    private String dbname;
    /**
     * The Java field keeps the JSON key spelling, underscore included, so its accessors are named
     * getRegistrasi_id and setRegistrasi_id.
     */
    @SerializedName("registrasi_id")
    @Expose
    private String registrasi_id;

    public String getCmpname() {
      return cmpname;
    }

    public void setCmpname(String cmpname) {
      this.cmpname = cmpname;
    }

    public String getLogin() {
      return login;
    }

    public void setLogin(String login) {
      this.login = login;
    }

    public String getDbname() {
      return dbname;
    }

    public void setDbname(String dbname) {
      this.dbname = dbname;
    }

    public String getRegistrasi_id() {
      return registrasi_id;
    }

    public void setRegistrasi_id(String registrasi_id) {
      this.registrasi_id = registrasi_id;
    }

  }

  /**
   * Returns the boxed value, which is null when status was absent, so callers unboxing it must
   * check first.
   */
  public Boolean getStatus() {
    return status;
  }

  public void setStatus(Boolean status) {
    this.status = status;
  }

  public Data getData() {
    return data;
  }

  public void setData(Data data) {
    this.data = data;
  }

}
