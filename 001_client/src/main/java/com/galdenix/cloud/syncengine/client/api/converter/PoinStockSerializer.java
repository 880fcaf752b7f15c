package com.galdenix.cloud.syncengine.client.api.converter;

/**
 * Declares an empty class that has no fields or methods.
 */
public class PoinStockSerializer {}
