/*
 * Result with only a status flag, which Jackson fills through the custom
 * ItemBranchDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemBranchDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemBranchDeserializer_V2.class)
public class ItemBranchResult_V2 extends BaseResult {

}
