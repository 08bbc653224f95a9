// Stand-in for the host IDE's TreeTableModel (not the real platform): a tree model with columns.
package com.intellij.ui.treeStructure.treetable

import javax.swing.JTree
import javax.swing.tree.TreeModel

/**
 * Unlike the platform's interface, this stub has no getColumnClass.
 */
interface TreeTableModel : TreeModel {
  fun getColumnCount(): Int

  fun getColumnName(column: Int): String

  fun getValueAt(node: Any, column: Int): Any?

  fun isCellEditable(node: Any, column: Int): Boolean

  fun setValueAt(value: Any?, node: Any, column: Int)

  fun setTree(tree: JTree)
}
