// Stand-in for the host IDE's UI helpers (not the real platform): borders and table colours of
// the current look and feel.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  object Borders {
    /**
     * The platform scales these insets for the screen; this stub uses them as given.
     */
    @JvmStatic
    fun empty(vertical: Int, horizontal: Int): Border = EmptyBorder(vertical, horizontal, vertical, horizontal)
  }
}

object UIUtil {
  /** The stand-in shows a selection alike with and without the focus. */
  @JvmStatic
  fun getTableBackground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected) "Table.selectionBackground" else "Table.background")

  @JvmStatic
  fun getTableForeground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected) "Table.selectionForeground" else "Table.foreground")

  @JvmStatic
  fun setEnabled(component: Component, enabled: Boolean, recursively: Boolean) {
    component.isEnabled = enabled
    if (recursively && component is Container) component.components.forEach { setEnabled(it, enabled, true) }
  }
}
