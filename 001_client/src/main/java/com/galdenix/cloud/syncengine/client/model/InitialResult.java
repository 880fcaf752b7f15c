/*
 * A BaseResult subtype with no fields of its own; Jackson reads it entirely through
 * InitialDeserializer.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.InitialDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = InitialDeserializer.class)
public class InitialResult extends BaseResult {

    public InitialResult() {
    }

}
