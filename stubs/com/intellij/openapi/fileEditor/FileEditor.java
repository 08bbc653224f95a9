// Stand-in for the host IDE's FileEditor (not the real platform).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public interface FileEditor extends Disposable {
  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  FileEditorState getState(FileEditorStateLevel level);

  void setState(FileEditorState state);

  boolean isModified();

  boolean isValid();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  VirtualFile getFile();

  void selectNotify();

  void deselectNotify();
}
