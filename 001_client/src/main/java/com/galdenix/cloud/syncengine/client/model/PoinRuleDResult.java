package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PoinRuleDDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PoinRuleDDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PoinRuleDDeserializer.class)
public class PoinRuleDResult extends BaseResult {

}
