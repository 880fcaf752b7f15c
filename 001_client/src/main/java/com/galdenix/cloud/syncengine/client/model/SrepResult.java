package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.SrepDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through SrepDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = SrepDeserializer.class)
public class SrepResult extends BaseResult {

}
