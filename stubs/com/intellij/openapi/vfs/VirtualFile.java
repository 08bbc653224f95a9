// Stand-in for the host IDE's VirtualFile (not the real platform): a file on the local disk.
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFile {
  private final File myFile;

  public VirtualFile(File file) {
    myFile = file.getAbsoluteFile();
  }

  public String getPath() {
    return myFile.getPath();
  }

  public String getName() {
    return myFile.getName();
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The text after the last dot of the name; null when the name has none. */
  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public long getTimeStamp() {
    return myFile.lastModified();
  }

  public boolean isValid() {
    return myFile.exists();
  }

  @Override
  public String toString() {
    return getPath();
  }
}
