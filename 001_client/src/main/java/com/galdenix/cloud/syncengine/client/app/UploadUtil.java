/*
 * Declares no members; implementing SyncKeyConstants only makes those constants usable here
 * unqualified.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.cloud.syncengine.client.util.SyncKeyConstants;

public class UploadUtil implements SyncKeyConstants {
}
