/*
 * A BaseResult subtype with no fields of its own; Jackson reads it entirely through
 * BpDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.BpDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = BpDeserializer.class)
public class BpGetResult extends BaseResult {

    public BpGetResult() {
    }

}
