/*
 * Result with only a status flag, which Jackson fills through the custom PriceDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PriceDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = PriceDeserializer_V2.class)
public class PriceResult_V2 extends BaseResult {

}
