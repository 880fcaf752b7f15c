/*
 * Callback run by InitialImageSliderJob each time that job fires.
 */
package com.galdenix.cloud.syncengine.client.job;

public interface ActionImageSliderListener {

  void doSlider();
}
