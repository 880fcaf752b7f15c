package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.SalesOrderDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds this type only through SalesOrderDeserializer. The class adds nothing to
 * BaseResult.
 */
@JsonDeserialize(using = SalesOrderDeserializer.class)
public class SalesOrderResult extends BaseResult {

}
