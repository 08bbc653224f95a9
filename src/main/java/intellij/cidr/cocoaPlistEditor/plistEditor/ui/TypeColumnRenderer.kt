/*
 * Renders the type column by reusing one label and one combo-style label for every cell. The root
 * row shows its type as an enabled plain label. A node whose scheme allows exactly one type, and
 * which already fits it, shows that type as a disabled label. Every other node shows its current
 * type with a combo arrow, which tells the user the type can be changed.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.JBComboBoxLabel
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getSuitableTypes
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class TypeColumnRenderer(private val treeTable: PlistTableView) : TableCellRenderer {
    /**
     * Both components are shared across all cells, so each branch must set every property it
     * relies on, such as `isEnabled` on `label`.
     */
    private val comboBox = JBComboBoxLabel().apply {
        border = JBUI.Borders.empty(0, 5)
    }

    private val label = JBLabel().apply {
        border = JBUI.Borders.empty(0, 5)
        isOpaque = true
    }

    override fun getTableCellRendererComponent(table: JTable,
                                               node: Any?,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component {
        val typedNode = node as PlistNode
        // The root is checked by identity against the model root before any scheme lookup.
        if (node === treeTable.model.root) {
            label.text = PlistNodeType.getEntryType(typedNode).presentableName
            label.setColors(isSelected)
            label.isEnabled = true
            return label
        }
        val suitableOptions = getSuitableTypes(treeTable.scheme, typedNode)

        // Both conditions are needed: if there is one allowed type but the node does not fit it,
        // the node still shows as a combo so it can be changed.
        if (suitableOptions.size == 1 && suitableOptions[0].fits(typedNode)) {
            label.text = suitableOptions.first().presentableName
            label.setColors(isSelected)
            label.isEnabled = false
            return label
        }
        comboBox.text = PlistNodeType.getEntryType(typedNode).presentableName
        comboBox.setColors(isSelected)
        // The arrow icon changes with selection so it stays visible against the selected
        // background.
        if (isSelected) {
            comboBox.setSelectionIcon()
        } else {
            comboBox.setRegularIcon()
        }
        return comboBox
    }

    private fun JComponent.setColors(isSelected: Boolean) {
        // Colours follow the focus of `treeTable`, not the `table` argument.
        background = UIUtil.getTableBackground(isSelected, treeTable.hasFocus())
        foreground = UIUtil.getTableForeground(isSelected, treeTable.hasFocus())
    }
}
