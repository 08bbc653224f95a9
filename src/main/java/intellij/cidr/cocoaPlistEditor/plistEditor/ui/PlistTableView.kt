/*
 * Shows a plist model as a tree table. The tree column shows and edits keys, and the table's two
 * columns show and edit types and values through their own renderers and editors. The init block
 * wires these parts together and sets the column widths. It also adds a mouse listener that opens
 * a right-click context menu and handles clicks on rows whose tree entry has zero width. The
 * scheme and showRawValues properties pass through to the model.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTreeTable
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistTreeTableModel
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

class PlistTableView(
  private val model: PlistTreeTableModel,
  private var isEditable: Boolean,
  val project: Project,
) : JBTreeTable(model) {
  private val keyCellEditor = KeyCellEditor(this)
  private val keyColumnRenderer = KeyColumnRenderer(this)

  private val typeCellEditor = TypeCellEditor(this)
  private val typeColumnRenderer = TypeColumnRenderer(this)
  private val valueCellEditor = ValueCellEditor(this)
  private val valueColumnRenderer = ValueColumnRenderer(this)

  /**
   * Narrows the inherited model to PlistTreeTableModel so callers can reach plist-specific methods
   * such as getNode and selectNode.
   */
  override fun getModel(): PlistTreeTableModel = model

  init {

    tree.isEditable = isEditable
    tree.cellRenderer = keyColumnRenderer
    tree.cellEditor = keyCellEditor
    tree.isRootVisible = true

    // Splits the width between the key tree and the type/value table, with 0.25 going to the tree.
    setColumnProportion(0.25f)

    // These indices count only within the table part, which excludes the tree column, so type is 0
    // and value is 1.
    val typeColumnIndex = 0
    val valueColumnIndex = 1

    table.columnModel.getColumn(typeColumnIndex).apply {
      minWidth = 50
      maxWidth = 160
      preferredWidth = 160
      cellRenderer = typeColumnRenderer
    }

    table.columnModel.getColumn(valueColumnIndex).apply {
      minWidth = 50
      cellRenderer = valueColumnRenderer
    }

    table.columnModel.getColumn(typeColumnIndex).cellEditor = typeCellEditor
    table.columnModel.getColumn(valueColumnIndex).cellEditor = valueCellEditor
    // When editing is interrupted, for example by a selection change, the edit is committed
    // instead of cancelled.
    tree.invokesStopCellEditing = true
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        if (e == null) return
        if (SwingUtilities.isRightMouseButton(e)) {
          // The menu is rebuilt on each click from the current selection. Edit appears only for an
          // editable key, add always appears, and remove appears only for a node that has a
          // parent, which excludes the root.
          val selected = model.selectedNode
          val result = DefaultActionGroup()
          if (selected != null && model.isKeyEditable(selected)) {
            result.add(model.editNodeContextAction)
          }
          result.add(model.addNodeContextAction)
          if (selected?.parent != null) {
            result.add(model.removeNodeContextAction)
          }

          ActionManager.getInstance().createActionPopupMenu("PlistTableView", result).component.apply {
            show(e.component, e.x, e.y)
          }
        }

        // Runs after every click, not only right clicks.
        tree.updateUI()
      }

      override fun mouseEntered(e: MouseEvent?) {
      }

      // Clicks on rows whose node entry has zero width: double click starts editing, single click selects
      override fun mousePressed(e: MouseEvent) {
        val pressedPath = tree.getClosestPathForLocation(e.x, e.y)
        // getClosestPathForLocation returns the nearest row even for a press below the last row;
        // the bounds check rejects such presses.
        val bounds = tree.getPathBounds(pressedPath) ?: return
        if (e.y >= bounds.y + bounds.height) return
        // Rows whose entry has a real width are left to the tree's default handling.
        if (bounds.width != 0) return

        if (e.clickCount == 2) {
          tree.startEditingAtPath(pressedPath)
          // Consuming the event keeps the tree's default double-click handling from acting on it
          // as well.
          e.consume()
        } else {
          tree.selectionPath = pressedPath
        }
      }
    })
  }

  var scheme: PlistScheme
    get() = model.scheme
    set(value) {
      model.scheme = value
    }

  /**
   * The field keeps its own copy, which the getter returns; the setter also pushes the mode into
   * the model and redraws the component.
   */
  var showRawValues: Boolean = false
    set(value) {
      field = value
      model.setShowRawValuesMode(value)
      updateUI()
    }
}
