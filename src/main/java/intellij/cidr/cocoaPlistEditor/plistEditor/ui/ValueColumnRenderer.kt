/*
 * Renders the value column, choosing a component from the node's class and, for data nodes, from
 * the runtime type of `plistData`. Dictionaries and arrays show a disabled item count. Booleans
 * show a yes/no combo-style label. Strings show the text formatted for the scheme, or the raw
 * text, depending on `showRawValues`. Byte arrays show a disabled binary-data label with their
 * size, and any other value shows its `toString()`. Unlike the type renderer, each call builds new
 * components.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.JBComboBoxLabel
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDataNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDictionaryNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getValueText
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class ValueColumnRenderer(private val treeTable: PlistTableView) : TableCellRenderer {
    @Throws(IllegalArgumentException::class)
    override fun getTableCellRendererComponent(table: JTable,
                                               node: Any?,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component {
        return when (node) {
            is PlistDictionaryNode -> {
                // Container nodes show only their child count, and that count cannot be edited
                // here.
                label(isSelected, false, itemsCountMessage(node))
            }
            is PlistArrayNode -> {
                label(isSelected, false, itemsCountMessage(node))
            }
            is PlistDataNode -> {
                // The branch is picked by the runtime type of the value. For example, a 16-byte
                // array gives the binary-data text followed by " (16b)".
                when (val nodeValue = node.plistData) {
                    is Boolean -> combobox(isSelected, nodeValue)
                    is String -> label(isSelected, true, node.getValueText(treeTable.scheme, treeTable.showRawValues) ?: "")
                    is ByteArray -> label(isSelected, false, PlistEditorBundle.message("plist.editor.binaryData") + " (${nodeValue.size}b)")
                    else -> label(isSelected, true, nodeValue.toString())
                }
            }
            else -> {
                // A null node reaches this branch and fails on `!!` with a NullPointerException,
                // not the IllegalArgumentException.
                throw IllegalArgumentException("node of class " + node!!.javaClass.name + " is not supported")
            }
        }
    }

    private fun itemsCountMessage(node: PlistNode): String =
        PlistEditorBundle.message("label.item.choice.s", node.childCount, if (node.childCount == 1) 0 else 1)

    private fun combobox(isSelected: Boolean, nodeValue: Boolean): JBComboBoxLabel {
        val comboBox = JBComboBoxLabel().apply {
            border = JBUI.Borders.empty(0, 5)
            text = if (nodeValue) PlistEditorBundle.message("label.yes") else PlistEditorBundle.message("label.no")
            background = UIUtil.getTableBackground(isSelected, treeTable.hasFocus())
            foreground = UIUtil.getTableForeground(isSelected, treeTable.hasFocus())
        }
        if (isSelected) {
            comboBox.setSelectionIcon()
        } else {
            comboBox.setRegularIcon()
        }
        return comboBox
    }

    /**
     * An enabled label marks the value as editable text, and a disabled one marks it as read-only.
     */
    private fun label(isSelected: Boolean, isEnabled: Boolean, text: String): JBLabel {
        return JBLabel().apply {
            border = JBUI.Borders.empty(0, 5)
            isOpaque = true
            background = UIUtil.getTableBackground(isSelected, treeTable.hasFocus())
            foreground = UIUtil.getTableForeground(isSelected, treeTable.hasFocus())
            this.text = text
            this.isEnabled = isEnabled
        }
    }
}
