package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PoinStockDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PoinStockDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PoinStockDeserializer.class)
public class PoinStockResult extends BaseResult {

}
