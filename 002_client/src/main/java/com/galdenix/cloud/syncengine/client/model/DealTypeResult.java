/*
 * Result with only a status flag, which Jackson fills through the custom DealTypeDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.DealTypeDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = DealTypeDeserializer.class)
public class DealTypeResult extends BaseResult {

}
