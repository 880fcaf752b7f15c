/*
 * A BaseResult subtype that Jackson reads wholly through BpAddrDeserializer_V2; it declares no
 * fields.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BpAddrDeserializer_V2;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BpAddrDeserializer_V2.class)
public class BpAddrResult_V2 extends BaseResult {

}
