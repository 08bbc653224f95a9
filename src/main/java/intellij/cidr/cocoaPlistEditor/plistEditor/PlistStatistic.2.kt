package intellij.cidr.cocoaPlistEditor.plistEditor

import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDictionaryNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode

/**
 * Order matters: a parentless array or dictionary still counts as Root, because the parent check
 * runs before the type checks.
 */
fun PlistNode?.getFusCategory(): PlistNodeStatisticType = when {
  this == null -> PlistNodeStatisticType.Other
  this.parent == null -> PlistNodeStatisticType.Root
  this is PlistArrayNode -> PlistNodeStatisticType.Array
  this is PlistDictionaryNode -> PlistNodeStatisticType.Dictionary
  else -> PlistNodeStatisticType.Other
}
