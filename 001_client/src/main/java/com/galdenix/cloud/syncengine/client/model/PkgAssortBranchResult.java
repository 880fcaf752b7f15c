package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PkgAssortBranchDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PkgAssortBranchDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PkgAssortBranchDeserializer.class)
public class PkgAssortBranchResult extends BaseResult {

}
