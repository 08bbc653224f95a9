/*
 * Insertion target: a container and an index, with null meaning append.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

internal data class PlistNodePosition(val parent: PlistNode, val position: Int?)
