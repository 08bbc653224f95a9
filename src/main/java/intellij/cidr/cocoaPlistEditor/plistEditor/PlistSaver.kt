/*
 * Callback the tree model uses to save an edited root together with the tree state from before the
 * edit.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTreeTableState

interface PlistSaver {
  fun save(root : PlistNode, treeStateBeforeChanges : PlistTreeTableState)

}
