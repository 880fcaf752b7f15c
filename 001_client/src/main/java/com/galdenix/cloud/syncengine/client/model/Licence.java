/*
 * Empty BaseResult subclass; Jackson deserializes it through LicenceDeserializer, as declared in
 * @JsonDeserialize.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.api.converter.LicenceDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = LicenceDeserializer.class)
public class Licence extends BaseResult {

}
