package intellij.cidr.cocoaPlistEditor.plistEditor.ui

/**
 * Selection, focus and expanded rows of a plist tree table.
 */
class PlistTreeTableState(
  val selectedNodePlistPath: List<Any>?,
  val focused: Boolean,
  val expandedRows: List<Int>,
)
