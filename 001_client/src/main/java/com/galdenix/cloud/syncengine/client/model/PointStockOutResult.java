package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.PointStockOutDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through PointStockOutDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = PointStockOutDeserializer.class)
public class PointStockOutResult extends BaseResult {

}
