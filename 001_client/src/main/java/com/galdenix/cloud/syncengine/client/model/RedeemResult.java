package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.RedeemDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through RedeemDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = RedeemDeserializer.class)
public class RedeemResult extends BaseResult {

}
