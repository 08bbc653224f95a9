/*
 * Action with the Remove icon and bundle text; performing it hands the whole job to the tree table
 * model's removeSelected, which decides what gets removed.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

internal class RemoveNodeAction(private val model: PlistTreeTableModel)
  : AnAction(PlistEditorBundle.message("plist.editor.removeNodeAction.text"), PlistEditorBundle.message("plist.editor.removeNodeAction.description"), AllIcons.General.Remove) {
  override fun actionPerformed(e: AnActionEvent) {
    model.removeSelected()
  }
}
