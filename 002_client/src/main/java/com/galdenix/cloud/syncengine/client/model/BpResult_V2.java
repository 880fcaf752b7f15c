/*
 * Result with only a status flag, which Jackson fills through BpDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BpDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BpDeserializer_V2.class)
public class BpResult_V2 extends BaseResult {

}
