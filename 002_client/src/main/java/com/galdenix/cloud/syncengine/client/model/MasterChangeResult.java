/*
 * Result with only a status flag, which Jackson fills through the custom MasterChangeDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.MasterChangeDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = MasterChangeDeserializer.class)
public class MasterChangeResult extends BaseResult {

}
