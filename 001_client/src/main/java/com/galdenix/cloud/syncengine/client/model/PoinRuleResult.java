package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PoinRuleDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PoinRuleDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PoinRuleDeserializer.class)
public class PoinRuleResult extends BaseResult {

}
