/*
 * Empty BaseResult subclass; Jackson creates it through ItemBarcodeDeserializer_V2, named in
 * @JsonDeserialize, not by field mapping.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemBarcodeDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemBarcodeDeserializer_V2.class)
public class ItemBarcodeResult_V2 extends BaseResult {

}
