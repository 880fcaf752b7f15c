package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.SaleDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through SaleDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = SaleDeserializer.class)
public class SaleResult extends BaseResult {

}
