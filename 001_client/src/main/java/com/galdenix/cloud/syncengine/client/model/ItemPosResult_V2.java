/*
 * Adds no members to BaseResult; Jackson builds instances through ItemPosDeserializer_V2 as named
 * in @JsonDeserialize.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemPosDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemPosDeserializer_V2.class)
public class ItemPosResult_V2 extends BaseResult {

}
