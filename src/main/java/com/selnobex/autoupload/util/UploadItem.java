/*
 * Serializable pair of a path and a selection flag, with the file name derived from the path's
 * last segment.
 */
package com.selnobex.autoupload.util;

import java.io.Serializable;

public class UploadItem implements Serializable
{
  private boolean selected;
  private String path;


  public UploadItem(String path, boolean selected)
  {
    this.path = path;
    this.selected = selected;
  }


  public boolean isSelected()
  {
    return selected;
  }


  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }


  public String getPath()
  {
    return path;
  }


  public String getFileName()
  {
    // A path without a slash, or ending in one, is returned whole. For example, "dir/a.jpg" gives
    // "a.jpg", but "dir/" stays "dir/".
    if(!path.contains("/") || path.endsWith("/")) {
      return path;
    }
    return path.substring(path.lastIndexOf("/") + 1);
  }
}
