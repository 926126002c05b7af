/*
 * Notified when uploading for a permission turns on or off, with a user-action flag.
 */
package com.selnobex.autoupload.callback;

import com.selnobex.autoupload.permission.Permission;

public interface UploadListener {
  void onUploadStateChanged(Permission permission, boolean uploading, boolean userAction);
}
