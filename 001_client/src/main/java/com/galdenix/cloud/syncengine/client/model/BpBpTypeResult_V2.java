/*
 * A BaseResult subtype that Jackson reads wholly through BpBpTypeDeserializer_V2; it declares no
 * fields.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BpBpTypeDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BpBpTypeDeserializer_V2.class)
public class BpBpTypeResult_V2 extends BaseResult {

}
