// Stand-in for the host IDE's CommandProcessor (not the real platform): a command's document
// changes and undoable actions form one step of the project's undo history.
package com.intellij.openapi.command

import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.project.Project

class CommandProcessor {
  private var myUndoManager: UndoManager? = null

  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) {
    val undoManager = project?.let { UndoManager.getInstance(it) } ?: return command.run()
    myUndoManager = undoManager
    try {
      undoManager.collect(command)
    }
    finally {
      myUndoManager = null
    }
  }

  /** The undo history of the command that runs now; null outside a command. */
  fun getCurrentUndoManager(): UndoManager? = myUndoManager

  companion object {
    private val instance = CommandProcessor()

    @JvmStatic
    fun getInstance() = instance
  }
}
