package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.TaxDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through TaxDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = TaxDeserializer.class)
public class TaxResult extends BaseResult {

}
