/*
 * Pairs the plist node being edited with the text field whose text drives the search.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import javax.swing.JTextField

data class PlistAutocompletionRequest(
  val node: PlistNode,
  val textField: JTextField,
)
