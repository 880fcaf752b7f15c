package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PriceDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PriceDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = PriceDeserializer.class)
public class PriceResult extends BaseResult {

}
