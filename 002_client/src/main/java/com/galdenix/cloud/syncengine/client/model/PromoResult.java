/*
 * Result with only a status flag, which Jackson fills through the custom PromoDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PromoDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = PromoDeserializer.class)
public class PromoResult extends BaseResult {

}
