/*
 * Hosts the plist editor content, which is either a tree table under a toolbar or an error pane.
 * Each showPlist call builds a new PlistTableView, replaces all children with it and remembers it
 * in myTreeTable. The scheme combobox callback and restoreState act on that remembered table, so
 * they do nothing until showPlist has run once. The toolbar's add, remove, edit and move buttons
 * forward to the model, and each button is enabled only while the model allows the action and no
 * cell editor is open.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.impl.failedEditorPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.actions.CollapseAllAction
import com.intellij.ui.treeStructure.actions.ExpandAllAction
import intellij.cidr.cocoaPlistEditor.plistEditor.OpenInXcodeActionButton
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistStatistic
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistTreeTableModel
import intellij.cidr.cocoaPlistEditor.plistEditor.ShowRawValuesToggleButton
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JPanel

class PlistFileEditorView(
  private val project: Project,
  private val plistScheme: PlistScheme,
  private val availableSchemes: List<PlistScheme>,
) : JPanel(BorderLayout()) {
  /**
   * Table from the latest showPlist call; null until then, and showError leaves it set.
   */
  private var myTreeTable: PlistTableView? = null

  fun showPlist(model: PlistTreeTableModel, file: VirtualFile) {
    val treeTable = PlistTableView(model, true, project)
    // A reload keeps the raw mode and the scheme that the model holds.
    treeTable.showRawValues = model.isShowRawValuesMode
    myTreeTable = treeTable

    // Dropping the previous table or error pane keeps repeated calls from stacking components.
    removeAll()
    add(createToolbar(model, treeTable, file), BorderLayout.NORTH)
    add(treeTable, BorderLayout.CENTER)

    // Speed search matches on the node id followed by its data; a missing id counts as empty text.
    // A container's data would hold its whole subtree, so a container matches by its id alone.
    TreeSpeedSearch.installOn(treeTable.tree, false) { path ->
      if (path == null) ""
      else {
        // Every path component is cast to PlistNode, so any other node type would throw
        // ClassCastException.
        val node = path.lastPathComponent as PlistNode
        "${node.id ?: ""}${if (node.isLeaf) node.plistData else ""}"
      }
    }
    // The children may change while the panel is already on screen, so layout and painting are
    // requested again.
    revalidate()
    repaint()
  }

  fun showError(@NlsContexts.DialogMessage errorMessage: String, editor: FileEditor) {
    removeAll()
    add(
      failedEditorPane(errorMessage, true) {
        // The link opens the same file in the text editor tied to the given FileEditor.
        linkThatNavigatesToTextEditor(PlistEditorBundle.message("plist.editor.failed.openAsCode.link"), project, editor)
      },
      BorderLayout.CENTER
    )
    revalidate()
    repaint()
  }

  private fun createToolbar(model: PlistTreeTableModel, table: PlistTableView, file: VirtualFile): JPanel {
    return ToolbarDecorator
      .createDecorator(table)
      .setToolbarBorder(BorderFactory.createEmptyBorder())
      .setPanelBorder(BorderFactory.createEmptyBorder())
      .setAddAction {
        model.addNodeAfterSelected()
      }
      .setAddActionUpdater {
        // Each updater also requires that neither the key tree nor the type/value table is
        // editing, so the structure buttons stay disabled while a cell editor is open.
        model.canAddNodeAfterSelected && !table.tree.isEditing && !table.table.isEditing
      }
      .setRemoveAction {
        model.removeSelected()
      }
      .setRemoveActionUpdater {
        model.canRemoveSelected && !table.tree.isEditing && !table.table.isEditing
      }
      .setEditAction {
        model.startEditSelected()
      }
      .setEditActionUpdater {
        model.canStartEditSelected && !table.tree.isEditing && !table.table.isEditing
      }
      .setMoveUpAction {
        model.moveUpSelected()
      }
      .setMoveUpActionUpdater {
        model.canMoveUpSelected && !table.tree.isEditing && !table.table.isEditing
      }
      .setMoveDownAction {
        model.moveDownSelected()
      }
      .setMoveDownActionUpdater {
        model.canMoveDownSelected && !table.tree.isEditing && !table.table.isEditing
      }
      .addExtraAction(ExpandAllAction(table.tree))
      .addExtraAction(CollapseAllAction(table.tree, 1))
      .addExtraAction(OpenInXcodeActionButton(project, model, file))
      .addExtraAction(ShowRawValuesToggleButton(table))
      .addExtraAction(createSchemeCombobox().apply { selected = model.scheme })
      .createPanel()
  }

  private fun createSchemeCombobox(): SchemeOptionButton {
    return SchemeOptionButton(plistScheme, availableSchemes) { newScheme ->
      val treeTable = myTreeTable ?: return@SchemeOptionButton
      val oldScheme = treeTable.scheme
      if (oldScheme == newScheme) return@SchemeOptionButton

      treeTable.scheme = newScheme
      // The whole panel is refreshed so that the rows are drawn under the new scheme.
      updateUI()

      // Logs both scheme types, for example old A and new B, only when they differ.
      PlistStatistic.schemeChanged.log(project, oldScheme.type, newScheme.type)
    }
  }

  fun restoreState(state: PlistTreeTableState) {
    // Returns early before showPlist has run. If the stored path is no longer found in the model,
    // the method also returns early, and expanded rows and focus are not restored either.
    val tree = myTreeTable ?: return
    if (state.selectedNodePlistPath == null) {
      tree.tree.selectionPath = null
    } else {
      val node = tree.model.getNode(state.selectedNodePlistPath) ?: return
      tree.model.selectNode(node)
    }
    // The indices count visible rows, and expanding a row shifts the rows below it, so they are
    // applied in their stored order.
    state.expandedRows.forEach { tree.tree.expandRow(it) }
    if (state.focused) {
      tree.tree.requestFocus()
    }
  }
}
