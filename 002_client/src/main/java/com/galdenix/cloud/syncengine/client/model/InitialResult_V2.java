/*
 * Result with only a status flag, which Jackson fills through the custom InitialDeserializer_V2.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.InitialDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = InitialDeserializer_V2.class)
public class InitialResult_V2 extends BaseResult {

}
