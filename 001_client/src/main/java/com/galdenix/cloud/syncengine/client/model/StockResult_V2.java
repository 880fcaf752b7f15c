package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.StockDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through StockDeserializer_V2. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = StockDeserializer_V2.class)
public class StockResult_V2 extends BaseResult {

}
