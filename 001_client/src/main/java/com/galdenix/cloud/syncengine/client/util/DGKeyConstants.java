package com.galdenix.cloud.syncengine.client.util;

/**
 * DG Distinguised Key Constants, berguna untuk menggolongkan barang
 * 
 */
public interface DGKeyConstants {
    /**
     * Pulsa
     */
    String PULSA = "PULSA";
    /**
     * Transfer Pulsa
     */
    String TFPULSA = "TFPULSA";    
    /**
     * PLN Prabayar
     */
    String PLNPRA = "PLNPRA";
}
