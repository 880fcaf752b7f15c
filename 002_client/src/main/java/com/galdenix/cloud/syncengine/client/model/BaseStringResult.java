/*
 * Result whose data is a String, filled by Jackson through BaseStringDeserializer instead of
 * default field binding.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BaseStringDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BaseStringDeserializer.class)
public class BaseStringResult extends BaseGenericResult<String> {
}
