package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.QtyPriceDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through QtyPriceDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = QtyPriceDeserializer.class)
public class QtyPriceResult extends BaseResult {

}
