package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.RedeemItemDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through RedeemItemDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = RedeemItemDeserializer.class)
public class RedeemItemResult extends BaseResult {

}
