package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PkgAssortDDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PkgAssortDDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PkgAssortDDeserializer.class)
public class PkgAssortDResult extends BaseResult {

}
