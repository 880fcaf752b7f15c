/*
 * Login error texts: credential not found, user already active (confirm to force login), and wrong
 * database email or password.
 */
package com.galdenix.cloud.syncengine.client.util;

public interface MessageConstants {

    public final String CREDS_NOT_FOUND = "Credential tidak ditemukan";
    public final String SESSION_EXPIRED = "User sedang dipakai, konfirmasi untuk memaksa login";
    public final String WRONG_ACCESS_LOGIN = "Email atau Password di database anda salah";
}
