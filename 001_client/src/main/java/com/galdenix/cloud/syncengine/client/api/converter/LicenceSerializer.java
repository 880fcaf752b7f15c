/*
 * Writes a Batch as a JSON object with fixed deviceinfo, email and devicetype fields. The Batch
 * passed in is never read, so every call produces the same output.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.Batch;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class LicenceSerializer extends StdSerializer<Batch> {

    /**
     * The no-argument form passes a null handled type to StdSerializer.
     */
    public LicenceSerializer() {
        this(null);
    }

    public LicenceSerializer(Class<Batch> t) {
        super(t);
    }

    private void writeSales(JsonGenerator json) throws IOException {
        json.writeStringField("deviceinfo", "0123456789abcdef-VENDOR-MODEL-SERIAL");
        json.writeStringField("email", "user@mail.example");
        json.writeStringField("devicetype", "MOBILE");
    }

    @Override
    public void serialize(Batch batch, JsonGenerator json, SerializerProvider sp) throws IOException {
        json.writeStartObject();
        writeSales(json);
        json.writeEndObject();
    }
}
