// Stand-in for the host IDE's combo box table cell editor (not the real platform): a combo box
// whose list opens once it is shown; picking a value ends the table's edit.
package com.intellij.ui.components.editors

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultListCellRenderer
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.SwingUtilities
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

open class JBComboBoxTableCellEditorComponent : JPanel(BorderLayout()) {
  private val comboBox = JComboBox<Any>()
  private var table: JTable? = null

  init {
    add(comboBox)
    comboBox.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {}
      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
        SwingUtilities.invokeLater { table?.cellEditor?.stopCellEditing() }
      }
      override fun popupMenuCanceled(e: PopupMenuEvent) {}
    })
  }

  val editorValue: Any? get() = comboBox.selectedItem

  /**
   * Row and column are ignored in this stub; the platform's component keeps them along with the
   * table.
   */
  fun setCell(table: JTable?, row: Int, column: Int) {
    this.table = table
  }

  fun setOptions(vararg options: Any) {
    comboBox.model = DefaultComboBoxModel(options)
  }

  fun setDefaultValue(value: Any?) {
    comboBox.selectedItem = value
  }

  /** The list is as wide as its widest value already, so nothing more is needed for a wide one. */
  fun setWide(wide: Boolean) {}

  fun setToString(toString: (Any) -> String) {
    comboBox.renderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, hasFocus: Boolean): Component =
        super.getListCellRendererComponent(list, value?.let(toString), index, isSelected, hasFocus)
    }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    comboBox.isEnabled = enabled
  }

  override fun addNotify() {
    super.addNotify()
    SwingUtilities.invokeLater {
      if (comboBox.isShowing && comboBox.isEnabled) {
        comboBox.requestFocusInWindow()
        comboBox.showPopup()
      }
    }
  }
}
