// Stand-in for the host IDE's dumb-aware actions (not the real platform); the stand-in has no
// indexing, so every action is available at any time.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class DumbAwareAction : AnAction {
  constructor() : super()
  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
}

/** An on/off action: performing it flips the state that isSelected reports. */
abstract class DumbAwareToggleAction(text: String?, description: String?, icon: Icon?) :
  DumbAwareAction(text, description, icon) {
  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
