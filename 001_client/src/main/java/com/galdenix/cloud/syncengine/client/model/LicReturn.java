package com.galdenix.cloud.syncengine.client.model;

/**
 * Reply of the device activation: the licence reply's shape, "status" and "data" with the serial
 * number and the expiry date as text.
 */
public class LicReturn extends LicReturnTrue {
}
