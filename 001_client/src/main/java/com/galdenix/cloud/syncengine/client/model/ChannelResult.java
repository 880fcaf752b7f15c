/*
 * A BaseResult subtype with no fields of its own; Jackson reads it entirely through
 * ChannelDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.ChannelDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = ChannelDeserializer.class)
public class ChannelResult extends BaseResult {

    public ChannelResult() {
    }

}
