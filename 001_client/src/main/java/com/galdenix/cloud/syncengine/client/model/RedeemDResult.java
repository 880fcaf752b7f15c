package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.RedeemDDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through RedeemDDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = RedeemDDeserializer.class)
public class RedeemDResult extends BaseResult {

}
