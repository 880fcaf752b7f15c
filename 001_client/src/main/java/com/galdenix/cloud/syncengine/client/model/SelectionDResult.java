package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.SelectionDDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through SelectionDDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = SelectionDDeserializer.class)
public class SelectionDResult extends BaseResult {

}
