/*
 * Adds no members to BaseResult; @JsonDeserialize makes Jackson build it with
 * InqTagihanDeserializer instead of bean mapping.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.InqTagihanDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = InqTagihanDeserializer.class)
public class InqTagihanResult extends BaseResult {

}
