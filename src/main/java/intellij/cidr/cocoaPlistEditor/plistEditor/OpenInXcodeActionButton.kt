/*
 * Action that opens the edited plist file in Xcode through the PlistXcodeActions service. Its
 * enabled state is recomputed on the EDT from the service's availability check. Triggering it
 * writes the model to the document, opens the file and then logs a usage event with the scheme,
 * raw-values mode and edit count.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle.message

class OpenInXcodeActionButton(private val project: Project,
                              private val model: PlistTreeTableModel,
                              val file: VirtualFile
) :
  DumbAwareAction(
    message("plist.editor.openInXcodeAction.title"),
    message("plist.editor.openInXcodeAction.description"),
    AllIcons.Toolbar.Xcode
  ) {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = service<PlistXcodeActions>().isOpenFileInXcodeAvailable()
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Writing the model out before opening the file means Xcode reads the current tree rather than
    // older file contents.
    model.saveDocument(model.treeState)
    service<PlistXcodeActions>().openFileInXcode(file)
    PlistStatistic.openInXcode.log(project, model.schemeType, model.isShowRawValuesMode, model.editCounter)
  }
}
