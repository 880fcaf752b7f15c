package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PulsaDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PulsaDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = PulsaDeserializer.class)
public class PulsaResult extends BaseResult {

}
