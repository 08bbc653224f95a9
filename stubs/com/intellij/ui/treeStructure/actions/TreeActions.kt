// Stand-in for the host IDE's expand / collapse tree actions (not the real platform).
package com.intellij.ui.treeStructure.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.JTree

class ExpandAllAction(private val tree: JTree) : AnAction("Expand All") {
  override fun actionPerformed(e: AnActionEvent) {
    var row = 0
    while (row < tree.rowCount) tree.expandRow(row++)
  }
}

/** Collapses every row at keepLevel or deeper; the root is level 0. */
class CollapseAllAction(private val tree: JTree, private val keepLevel: Int) : AnAction("Collapse All") {
  override fun actionPerformed(e: AnActionEvent) {
    for (row in tree.rowCount - 1 downTo 0) {
      if (tree.getPathForRow(row).pathCount - 1 >= keepLevel) tree.collapseRow(row)
    }
  }
}
