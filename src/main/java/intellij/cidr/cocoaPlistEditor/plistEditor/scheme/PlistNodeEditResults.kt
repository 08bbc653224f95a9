/*
 * Bundles an edited node with whether anything changed and the operation's result flag.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

data class PlistNodeEditResults(val node: PlistNode, val somethingChanged: Boolean, val opResults: Boolean)
