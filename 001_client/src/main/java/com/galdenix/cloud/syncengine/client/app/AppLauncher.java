package com.galdenix.cloud.syncengine.client.app;

/**
 * Has no members, so only the default constructor is available.
 */
public class AppLauncher {
}
