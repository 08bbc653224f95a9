/*
 * Toggle for showing raw keys and values in the plist table; it is enabled only when the model has
 * a scheme, and flipping it redraws the table and its tree and logs the new state.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction

import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTableView

internal class ShowRawValuesToggleButton(private val treeTable: PlistTableView) :
  DumbAwareToggleAction(PlistEditorBundle.message("plist.editor.showRawKeysAndValues.title"), null, AllIcons.Toolbar.Locale) {

  /**
   * Reads as off whenever the model has no scheme, even if the table's flag is still set.
   */
  override fun isSelected(e: AnActionEvent) = treeTable.model.hasScheme && treeTable.showRawValues

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    treeTable.showRawValues = state
    treeTable.updateUI()
    treeTable.tree.updateUI()
    PlistStatistic.showRawValuesModeChanged.log(treeTable.project, state)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.isEnabled = treeTable.model.hasScheme
  }

  /**
   * Runs on the EDT because isSelected and update read Swing component state.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }
}
