package intellij.cidr.cocoaPlistEditor.plistEditor

/**
 Root node is a root node of a tree, which is the same as plist file.
 Any other node has Other value.
 Dictionary and Array represents nodes of the same type
 */
enum class PlistNodeStatisticType {
  Root, Dictionary, Array, Other
}
