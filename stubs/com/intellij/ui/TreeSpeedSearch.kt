// Stand-in for the host IDE's tree speed search (not the real platform): letters typed on the tree
// select the first shown row, from the top, whose text holds them; a pause of a second starts anew.
package com.intellij.ui

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath

class TreeSpeedSearch private constructor(private val tree: JTree, private val converter: (TreePath?) -> String) : KeyAdapter() {
  private var typed = ""
  private var lastTypedAt = 0L

  override fun keyTyped(e: KeyEvent) {
    val char = e.keyChar
    if (char == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(char) || e.isControlDown || e.isAltDown || e.isMetaDown) return
    typed = if (e.`when` - lastTypedAt > 1000) "$char" else typed + char
    lastTypedAt = e.`when`
    val row = (0 until tree.rowCount).firstOrNull { converter(tree.getPathForRow(it)).contains(typed, ignoreCase = true) } ?: return
    e.consume()
    // Later, so that it comes after the tree's own first-letter search.
    SwingUtilities.invokeLater {
      tree.setSelectionRow(row)
      tree.scrollRowToVisible(row)
    }
  }

  companion object {
    /** Searches the rows shown; canExpand, which would open collapsed ones, is not offered here. */
    @JvmStatic
    fun installOn(tree: JTree, canExpand: Boolean, converter: (TreePath?) -> String) =
      TreeSpeedSearch(tree, converter).also { tree.addKeyListener(it) }
  }
}
