/*
 * Empty BaseResult subclass whose Jackson deserialization is handed entirely to
 * ItemFavoriteDeserializer by @JsonDeserialize.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ItemFavoriteDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ItemFavoriteDeserializer.class)
public class ItemFavoriteResult extends BaseResult {

}
