/*
 * Callback run by InitialBackImageSliderJob each time that job fires.
 */
package com.galdenix.cloud.syncengine.client.job;

public interface ActionBackImageSliderListener {

  void doBackSlider();
}
