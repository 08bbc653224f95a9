// Stand-in for the host IDE's Document (not the real platform): the text of one file, read from
// disk, saved to disk, and read again when the file changed on disk while it held no unsaved change.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Document {
  private final File myFile;
  private final List<DocumentListener> myListeners = new ArrayList<>();
  private String myText;
  private long myDiskStamp;
  private boolean myUnsaved;

  public Document(File file) throws IOException {
    myFile = file;
    myText = Files.readString(file.toPath(), StandardCharsets.UTF_8);
    myDiskStamp = file.lastModified();
  }

  public String getText() {
    return myText;
  }

  /** Inside a command, the change joins that command's undo step. */
  public void setText(CharSequence text) {
    String oldText = myText;
    String newText = text.toString();
    if (!change(newText)) return;
    myUnsaved = true;
    UndoManager undoManager = CommandProcessor.getInstance().getCurrentUndoManager();
    if (undoManager == null) return;
    undoManager.undoableActionPerformed(new BasicUndoableAction() {
      @Override
      public void undo() {
        setText(oldText);
      }

      @Override
      public void redo() {
        setText(newText);
      }
    });
  }

  /** The listener stays for the document's life; the stand-in never disposes editors. */
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
  }

  public void save() {
    if (!myUnsaved) return;
    try {
      Files.writeString(myFile.toPath(), myText, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    myDiskStamp = myFile.lastModified();
    myUnsaved = false;
  }

  public void reloadIfChangedOnDisk() throws IOException {
    if (myUnsaved || myFile.lastModified() == myDiskStamp) return;
    myDiskStamp = myFile.lastModified();
    change(Files.readString(myFile.toPath(), StandardCharsets.UTF_8));
  }

  private boolean change(String text) {
    if (text.equals(myText)) return false;
    myText = text;
    for (DocumentListener listener : List.copyOf(myListeners)) {
      listener.documentChanged(new DocumentEvent(this));
    }
    return true;
  }
}
