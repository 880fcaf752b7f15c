/*
 * Result with only a status flag, which Jackson fills through the custom ItemTaxDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemTaxDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemTaxDeserializer_V2.class)
public class ItemTaxResult_V2 extends BaseResult {

}
