/*
 * Edits a plist node's type in the table through a combo box. The root row is limited to
 * Dictionary, and any other row gets the types returned by `getSuitableTypes` for the table's
 * scheme. A new editor component is built for each edit, and `getCellEditorValue` reads from the
 * most recent one.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.editors.JBComboBoxTableCellEditorComponent
import com.intellij.util.ui.AbstractTableCellEditor
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getSuitableTypes
import java.awt.Component
import javax.swing.JTable

class TypeCellEditor(private val treeTable: PlistTableView) : AbstractTableCellEditor() {
    private var cellEditorComponent: JBComboBoxTableCellEditorComponent = JBComboBoxTableCellEditorComponent()
    override fun getCellEditorValue() = cellEditorComponent.editorValue

    override fun getTableCellEditorComponent(table: JTable?, node: Any?, isSelected: Boolean, row: Int, column: Int): Component {
        val typedNode = node as PlistNode
        val suitableOptions: Array<PlistNodeType>
        // Row 0 is the root, which may only be a dictionary.
        if (row == 0) {
            suitableOptions = arrayOf(PlistNodeType.Dictionary)
        } else {
            suitableOptions = getSuitableTypes(treeTable.scheme, typedNode)
        }
        // A new component is made for each edit, so options and values from an earlier cell do not
        // carry over.
        cellEditorComponent = JBComboBoxTableCellEditorComponent()
        cellEditorComponent.apply {
            setCell(table, row, column)
            setOptions(*suitableOptions)
            // With only one choice there is nothing to pick, so the combo box is disabled.
            setEnabled(suitableOptions.size != 1)
            // The combo box starts on the node's current type and shows the enum constant's name.
            setDefaultValue(PlistNodeType.getEntryType(typedNode))
            setWide(true)
            setToString { entryType -> (entryType as PlistNodeType).name }
        }
        return cellEditorComponent

    }
}
