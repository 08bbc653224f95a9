package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.util.ui.AbstractTableCellEditor
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getValueText
import java.awt.Component
import java.text.ParseException
import java.util.Date
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField

/**
 * Editor of the value column, picked by the node's data: a YES/NO combo box for a boolean, a date
 * field for a date, a text field with completion over the allowed values for a string that has
 * them, else a text field; a number's text gives its number, or nothing when it is none.
 */
class ValueCellEditor(private val treeTable: PlistTableView) : AbstractTableCellEditor() {
  /**
   * Set for each edit and read when the table asks for the value at its end.
   */
  private var editedValue: () -> Any? = { null }
  private var popup: PlistAutocompletionPopup? = null

  override fun getCellEditorValue(): Any? = editedValue()

  override fun getTableCellEditorComponent(table: JTable?, node: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    val typedNode = node as PlistNode
    // Reset, so stop and cancel close only a popup of the current edit.
    popup = null
    val editor: JComponent = when (val data = typedNode.plistData) {
      is Boolean -> ValueComboCellEditorComponent(this).apply {
        setCell(table, row, column)
        setOptions(true, false)
        setDefaultValue(data)
        setToString { PlistEditorBundle.message(if (it == true) "label.yes" else "label.no") }
        editedValue = { editorValue }
      }
      is Date -> ValueDateFormattedField(this, PlistNodeType.Date.dateFormat).apply {
        this.value = data
        editedValue = {
          try {
            // Parses the typed text into the value. On failure the value keeps the old date.
            commitEdit()
          }
          catch (e: ParseException) {
            // The date typed is none: the old one stays.
          }
          this.value
        }
      }
      is String -> textField(typedNode.getValueText(treeTable.scheme, treeTable.showRawValues) ?: data) { it }.also { field ->
        if (treeTable.scheme.getAvailableValues(typedNode.plistPath) != null) popup = valuePopup(field, typedNode)
      }
      else -> textField(data.toString()) { PlistNodeType.Number.parseOrNull(it) }
    }
    editor.addFocusListener(ValueFocusStopListener(this))
    return editor
  }

  private fun textField(text: String, parse: (String) -> Any?) = JTextField(text).also { field ->
    field.addActionListener { stopCellEditing() }
    // Parsed when the value is asked for, not on each keystroke.
    editedValue = { parse(field.text) }
  }

  private fun valuePopup(field: JTextField, node: PlistNode) = PlistAutocompletionPopup(treeTable).apply {
    // No used names, since values may repeat.
    matchSearcher = { node, text ->
      getPlistAutocompletionList(treeTable.showRawValues, text, treeTable.scheme.getAvailableValues(node.plistPath).orEmpty(), emptyList())
    }
    // Tied to this editor, so a picked value ends the table edit.
    attachTo(field, this@ValueCellEditor) { node }
  }

  override fun stopCellEditing(): Boolean {
    popup?.close()
    return super.stopCellEditing()
  }

  override fun cancelCellEditing() {
    popup?.close()
    super.cancelCellEditing()
  }
}
