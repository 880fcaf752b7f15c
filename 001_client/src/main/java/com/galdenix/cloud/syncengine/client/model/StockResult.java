package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.StockDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through StockDeserializer. The class adds nothing to BaseResult.
 */
@JsonDeserialize(using = StockDeserializer.class)
public class StockResult extends BaseResult {

}
