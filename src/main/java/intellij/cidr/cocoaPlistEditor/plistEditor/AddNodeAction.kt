/*
 * Action with the standard add icon that, when triggered, asks the shared tree table model to
 * insert a new node after the current selection.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle.message

class AddNodeAction(private val model: PlistTreeTableModel) :
  AnAction(
    message("plist.editor.addNodeAction.text"), message("plist.editor.addNodeAction.description"),
    AllIcons.General.Add
  ) {

  override fun actionPerformed(e: AnActionEvent) {
    model.addNodeAfterSelected()
  }

}
