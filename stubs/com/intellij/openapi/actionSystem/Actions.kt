// Stand-in for the host IDE's action system (not the real platform): actions with a text,
// description and icon, their enabled state, groups and popup menus built from them.
package com.intellij.openapi.actionSystem

import javax.swing.Icon
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

enum class ActionUpdateThread { EDT, BGT }

class Presentation {
  var isEnabled = true
}

abstract class AnAction(val text: String?, val description: String?, val icon: Icon?) {
  constructor() : this(null, null, null)
  constructor(text: String?) : this(text, null, null)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread() = ActionUpdateThread.BGT
}

/** A fresh event whose presentation the action has updated. */
fun AnAction.updatedEvent() = AnActionEvent(Presentation()).also { update(it) }

/** A menu item that performs the action, enabled as the action's update says. */
fun AnAction.menuItem() = JMenuItem(text).also { item ->
  item.toolTipText = description
  // Enabled is read once when the menu is built, not on each showing as in the platform.
  item.isEnabled = updatedEvent().presentation.isEnabled
  item.addActionListener { actionPerformed(updatedEvent()) }
}

class DefaultActionGroup {
  private val actions = ArrayList<AnAction>()

  fun add(action: AnAction) {
    actions.add(action)
  }

  internal fun getChildren(): List<AnAction> = actions
}

class ActionPopupMenu(val component: JPopupMenu)

class ActionManager {
  fun createActionPopupMenu(place: String, group: DefaultActionGroup) =
    ActionPopupMenu(JPopupMenu(place).apply { group.getChildren().forEach { add(it.menuItem()) } })

  companion object {
    private val instance = ActionManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
