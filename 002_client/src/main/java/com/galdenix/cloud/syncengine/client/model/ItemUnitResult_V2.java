/*
 * Result with only a status flag, which Jackson fills through the custom ItemUnitDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemUnitDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemUnitDeserializer_V2.class)
public class ItemUnitResult_V2 extends BaseResult {

}
