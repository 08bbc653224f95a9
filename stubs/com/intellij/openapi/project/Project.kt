// Stand-in for the host IDE's project (not the real platform): a name and its undo history.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.command.undo.UndoManager

open class Project(val name: String) : Disposable {
  internal val undoManager = UndoManager()

  /** Nothing to free: the stand-in project holds no resources. */
  override fun dispose() {}
}
