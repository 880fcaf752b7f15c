package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.SelectionDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through SelectionDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = SelectionDeserializer.class)
public class SelectionResult extends BaseResult {

}
