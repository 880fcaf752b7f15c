/*
 * Result with only a status flag, which Jackson fills through the custom BpAccountDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BpAccountDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BpAccountDeserializer_V2.class)
public class BpAccountResult_V2 extends BaseResult {

}
