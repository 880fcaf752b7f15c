package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PkgAssortDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PkgAssortDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PkgAssortDeserializer.class)
public class PkgAssortResult extends BaseResult {

}
