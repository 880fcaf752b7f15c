package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PoinRuleItemDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PoinRuleItemDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PoinRuleItemDeserializer.class)
public class PoinRuleItemResult extends BaseResult {

}
