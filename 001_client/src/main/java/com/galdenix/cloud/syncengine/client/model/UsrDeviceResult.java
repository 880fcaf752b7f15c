package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.UsrDeviceDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through UsrDeviceDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = UsrDeviceDeserializer.class)
public class UsrDeviceResult extends BaseResult {

}
