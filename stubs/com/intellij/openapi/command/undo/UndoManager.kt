// Stand-in for the host IDE's undo (not the real platform): undo takes back the last command's
// actions, last first; redo does them again.
package com.intellij.openapi.command.undo

import com.intellij.openapi.project.Project

abstract class BasicUndoableAction {
  abstract fun undo()

  abstract fun redo()
}

class UndoManager {
  private val done = ArrayList<List<BasicUndoableAction>>()
  private val undone = ArrayList<List<BasicUndoableAction>>()
  private var command: MutableList<BasicUndoableAction>? = null

  /** Joins the action to the command that runs now; outside a command there is nothing to join. */
  fun undoableActionPerformed(action: BasicUndoableAction) {
    command?.add(action)
  }

  internal fun collect(task: Runnable) {
    val actions = ArrayList<BasicUndoableAction>()
    command = actions
    try {
      task.run()
    }
    finally {
      command = null
    }
    if (actions.isEmpty()) return
    done.add(actions)
    undone.clear()
  }

  fun undo() {
    val actions = done.removeLastOrNull() ?: return
    actions.asReversed().forEach { it.undo() }
    undone.add(actions)
  }

  fun redo() {
    val actions = undone.removeLastOrNull() ?: return
    actions.forEach { it.redo() }
    done.add(actions)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project) = project.undoManager
  }
}
