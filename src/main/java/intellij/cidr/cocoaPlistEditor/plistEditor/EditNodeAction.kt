/*
 * Action with no icon that, when triggered, tells the tree table model to start editing the
 * selected node; the event's own data is not used.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle.message

class EditNodeAction(private val model: PlistTreeTableModel) :
  AnAction(
    message("plist.editor.editNodeAction.text"), message("plist.editor.editNodeAction.description"),
    null
  ) {

  override fun actionPerformed(e: AnActionEvent) {
    model.startEditSelected()
  }

}
