/*
 * Empty BaseResult subclass; @JsonDeserialize makes Jackson build it with
 * ItemSaleTaxDeserializer_V2 instead of default bean mapping.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemSaleTaxDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemSaleTaxDeserializer_V2.class)
public class ItemSaleTaxResult_V2 extends BaseResult {

}
