/*
 * Creates a fresh Jackson ObjectMapper on each call, with a module that registers BatchSerializer
 * for Batch, so Batch values written through it use that serializer.
 */
package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.cloud.syncengine.client.api.converter.BatchSerializer;
import com.galdenix.cloud.syncengine.client.model.Batch;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

public class JSonUtil {

    public static ObjectMapper getMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addSerializer(Batch.class, new BatchSerializer());

        objectMapper.registerModule(module);
        return objectMapper;
    }
}
