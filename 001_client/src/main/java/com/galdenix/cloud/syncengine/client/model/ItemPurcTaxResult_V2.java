/*
 * Empty BaseResult subclass; @JsonDeserialize makes Jackson build it with
 * ItemPurcTaxDeserializer_V2 instead of default bean mapping.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemPurcTaxDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemPurcTaxDeserializer_V2.class)
public class ItemPurcTaxResult_V2 extends BaseResult {

}
