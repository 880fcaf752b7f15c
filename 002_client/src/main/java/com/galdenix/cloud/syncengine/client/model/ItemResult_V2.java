/*
 * Result with only a status flag, which Jackson fills through the custom ItemDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemDeserializer_V2.class)
public class ItemResult_V2 extends BaseResult {

}
