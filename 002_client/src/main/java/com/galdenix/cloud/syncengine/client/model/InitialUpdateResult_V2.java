/*
 * Result with only a status flag, which Jackson fills through the custom
 * InitialUpdateDeserializer_V2 class.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.InitialUpdateDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = InitialUpdateDeserializer_V2.class)
public class InitialUpdateResult_V2 extends BaseResult {

}
