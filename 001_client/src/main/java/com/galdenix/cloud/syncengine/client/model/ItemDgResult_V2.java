/*
 * Adds nothing to BaseResult; Jackson deserializes it only through ItemDgDeserializer_V2 as
 * declared by @JsonDeserialize.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemDgDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemDgDeserializer_V2.class)
public class ItemDgResult_V2 extends BaseResult {

}
