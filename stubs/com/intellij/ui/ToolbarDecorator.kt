// Stand-in for the host IDE's ToolbarDecorator (not the real platform): a toolbar over a component
// with add, remove, edit, move up and move down buttons (those given an action), then the extra
// actions; each button is enabled as its updater or the action's update says, kept current while
// the panel is shown.
package com.intellij.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.updatedEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import java.awt.BorderLayout
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JToggleButton
import javax.swing.JToolBar
import javax.swing.Timer
import javax.swing.border.Border

class ToolbarDecorator private constructor(private val component: JComponent) {
  private class ButtonAction(text: String, description: String) : AnAction(text, description, null) {
    var perform: (() -> Unit)? = null
    var updater: () -> Boolean = { true }

    override fun actionPerformed(e: AnActionEvent) {
      perform?.invoke()
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = updater()
    }
  }

  private val add = ButtonAction("+", "Add")
  private val remove = ButtonAction("\u2212", "Remove")
  private val edit = ButtonAction("Edit", "Edit")
  private val moveUp = ButtonAction("\u2191", "Move Up")
  private val moveDown = ButtonAction("\u2193", "Move Down")
  private val extraActions = ArrayList<AnAction>()
  private var toolbarBorder: Border? = null
  private var panelBorder: Border? = null

  fun setToolbarBorder(border: Border) = apply { toolbarBorder = border }
  fun setPanelBorder(border: Border) = apply { panelBorder = border }
  fun setAddAction(action: () -> Unit) = apply { add.perform = action }
  fun setAddActionUpdater(updater: () -> Boolean) = apply { add.updater = updater }
  fun setRemoveAction(action: () -> Unit) = apply { remove.perform = action }
  fun setRemoveActionUpdater(updater: () -> Boolean) = apply { remove.updater = updater }
  fun setEditAction(action: () -> Unit) = apply { edit.perform = action }
  fun setEditActionUpdater(updater: () -> Boolean) = apply { edit.updater = updater }
  fun setMoveUpAction(action: () -> Unit) = apply { moveUp.perform = action }
  fun setMoveUpActionUpdater(updater: () -> Boolean) = apply { moveUp.updater = updater }
  fun setMoveDownAction(action: () -> Unit) = apply { moveDown.perform = action }
  fun setMoveDownActionUpdater(updater: () -> Boolean) = apply { moveDown.updater = updater }
  fun addExtraAction(action: AnAction) = apply { extraActions.add(action) }

  fun createPanel(): JPanel {
    val actions = listOf(add, remove, edit, moveUp, moveDown).filter { it.perform != null } + extraActions
    val toolbar = JToolBar().apply {
      isFloatable = false
      border = toolbarBorder
    }
    val components = actions.map { action -> toolbar.add(createComponent(action)) as JComponent }
    fun update() = actions.zip(components).forEach { (action, component) ->
      val event = action.updatedEvent()
      component.isEnabled = event.presentation.isEnabled
      if (action is DumbAwareToggleAction) (component as AbstractButton).isSelected = action.isSelected(event)
      if (action is CustomComponentAction) action.updateCustomComponent(component, event.presentation)
    }
    components.filterIsInstance<AbstractButton>().forEach { it.addActionListener { update() } }
    update()
    val timer = Timer(300) { update() }
    return object : JPanel(BorderLayout()) {
      override fun addNotify() {
        super.addNotify()
        timer.start()
      }

      override fun removeNotify() {
        timer.stop()
        super.removeNotify()
      }
    }.apply {
      border = panelBorder
      add(toolbar, BorderLayout.NORTH)
      add(component, BorderLayout.CENTER)
    }
  }

  private fun createComponent(action: AnAction): JComponent {
    if (action is CustomComponentAction) return action.createCustomComponent(action.updatedEvent().presentation, "ToolbarDecorator")
    val button = if (action is DumbAwareToggleAction) JToggleButton(action.text) else JButton(action.text)
    button.toolTipText = action.description
    button.isFocusable = false
    button.addActionListener { action.actionPerformed(action.updatedEvent()) }
    return button
  }

  companion object {
    @JvmStatic
    fun createDecorator(component: JComponent) = ToolbarDecorator(component)
  }
}
