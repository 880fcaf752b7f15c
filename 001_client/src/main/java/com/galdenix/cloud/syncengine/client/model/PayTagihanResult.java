package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PayTagihanDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PayTagihanDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PayTagihanDeserializer.class)
public class PayTagihanResult extends BaseResult {

}
