package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getKeyText
import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.TreeCellRenderer

/**
 * Renders the key column: the scheme's name of the key unless raw keys are shown, the item text of
 * an array element, and the scheme's name of the root.
 */
class KeyColumnRenderer(private val treeTable: PlistTableView) : TreeCellRenderer {
  /**
   * One label serves every row, so each call sets its text and both colours.
   */
  private val label = JBLabel().apply {
    border = JBUI.Borders.empty(0, 2)
    isOpaque = true
  }

  override fun getTreeCellRendererComponent(tree: JTree, node: Any?, selected: Boolean, expanded: Boolean,
                                            leaf: Boolean, row: Int, hasFocus: Boolean): Component {
    label.text = getKeyText(node as PlistNode)
    // Colours follow the tree's focus, so selected rows change look when the tree loses it.
    label.background = UIUtil.getTableBackground(selected, tree.hasFocus())
    label.foreground = UIUtil.getTableForeground(selected, tree.hasFocus())
    return label
  }

  fun getKeyText(node: PlistNode): String =
    if (node === treeTable.model.root) treeTable.scheme.getRootLocalizedName() ?: ""
    else node.getKeyText(treeTable.scheme, treeTable.showRawValues) ?: ""
}
