/*
 * Result whose data is a Boolean, filled by Jackson through BaseBooleanDeserializer instead of
 * default field binding.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BaseBooleanDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BaseBooleanDeserializer.class)
public class BaseBooleanResult extends BaseGenericResult<Boolean>{
}
