package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getKeyText
import java.awt.Component
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.EventObject
import javax.swing.AbstractCellEditor
import javax.swing.CellEditor
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.tree.TreeCellEditor

/**
 * In-place editor of a dictionary key, started by a double click or the Edit action. Typing opens
 * the completion of the keys that the scheme allows in the parent; keys that siblings use are grey.
 */
class KeyCellEditor(private val treeTable: PlistTableView) : AbstractCellEditor(), TreeCellEditor {
  private val textField = JTextField()
  private var node: PlistNode? = null
  private val popup = PlistAutocompletionPopup(treeTable).apply {
    // The edited node is left out of the used names, so its own key is not greyed.
    matchSearcher = { node, text ->
      val parent = node.plistParent
      val keys = parent?.let { treeTable.scheme.getAvailableKeys(it.plistPath) }.orEmpty()
      val usedNames = parent?.children()?.toList().orEmpty().filter { it !== node }.mapNotNull { (it as PlistNode).id }
      getPlistAutocompletionList(treeTable.showRawValues, text, keys, usedNames)
    }
  }

  init {
    // The popup reads the node through this lambda, so it sees null while the editor sets the
    // starting text.
    popup.attachTo(textField, this) { node }
    // Enter ends the edit.
    textField.addActionListener { stopCellEditing() }
  }

  override fun getTreeCellEditorComponent(tree: JTree, value: Any?, isSelected: Boolean, expanded: Boolean,
                                          leaf: Boolean, row: Int): Component {
    // The text is set before the node, so that setting it opens no completion.
    node = null
    textField.text = (value as PlistNode).getKeyText(treeTable.scheme, treeTable.showRawValues)
    node = value
    return textField
  }

  override fun getCellEditorValue(): String = textField.text

  /** A double click on a key in a dictionary, or the Edit action on one. */
  override fun isCellEditable(event: EventObject?): Boolean {
    val node = if (event is MouseEvent) {
      // A single click only selects.
      if (event.clickCount < 2) return false
      // The closest row also counts, so a click beside a row's text still edits that row.
      treeTable.tree.getClosestPathForLocation(event.x, event.y)?.lastPathComponent
    }
    else treeTable.model.selectedNode
    return node is PlistNode && treeTable.model.isKeyEditable(node)
  }

  override fun stopCellEditing(): Boolean {
    // Closed first, so no popup stays open after the edit ends.
    popup.close()
    return super.stopCellEditing()
  }

  override fun cancelCellEditing() {
    popup.close()
    super.cancelCellEditing()
  }
}

/**
 * Typing in the field opens the completion or narrows it; the popup's keys go to it first. A picked
 * suggestion puts its raw name in the field and ends the edit.
 */
internal fun PlistAutocompletionPopup.attachTo(textField: JTextField, editor: CellEditor, node: () -> PlistNode?) {
  // The raw name goes in even when names are shown. valueForPathChanged keeps text that matches no
  // localized name as a raw key.
  onCompletionSelected = {
    textField.text = it.origin
    editor.stopCellEditing()
  }
  textField.addKeyListener(object : KeyAdapter() {
    override fun keyPressed(e: KeyEvent) {
      // Keys the popup used are consumed, so they do not also move the caret or end the edit.
      if (tryHandleKey(e, node(), textField)) e.consume()
    }
  })
  textField.document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = textEdited()
    override fun removeUpdate(e: DocumentEvent) = textEdited()
    override fun changedUpdate(e: DocumentEvent) = textEdited()

    // Every document change lands here. One opens the popup when it is hidden, and the rest narrow
    // it.
    private fun textEdited() = if (isShowing()) onTextEdited(node(), textField) else open(node(), textField)
  })
}
