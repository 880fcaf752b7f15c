/*
 * Result with only a status flag, which Jackson fills through the custom PromoMultiDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PromoMultiDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = PromoMultiDeserializer.class)
public class PromoMultiResult extends BaseResult {

}
