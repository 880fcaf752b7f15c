package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.RcvDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through RcvDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = RcvDeserializer.class)
public class RcvResult extends BaseResult {

}
