/*
 * Adapts a tree of plist values to Swing's TreeNode so tree views can show it. A parent sets each
 * child's id and back-link through registrateChild and clears them through unregistrateChild.
 * Subclasses expose children through childrenOrder, where null marks a leaf. plistPath walks
 * parents up to the root and returns the ids from the root down to this node.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import java.util.Collections
import java.util.Enumeration
import javax.swing.tree.TreeNode

abstract class PlistNode : TreeNode {
  val id: Any? get() = myId
  private var myId: Any? = null

  abstract val plistData: Any

  val plistParent: PlistNode? get() = myPlistParent
  private var myPlistParent: PlistNode? = null

  protected abstract val childrenOrder: List<PlistNode>?

  protected fun registrateChild(child: PlistNode, id: Any) {
    child.myId = id
    child.myPlistParent = this
  }

  protected fun unregistrateChild(child: PlistNode) {
    child.myId = null
    child.myPlistParent = null
  }

  override fun getParent(): TreeNode? = myPlistParent

  override fun getChildAt(childIndex: Int): TreeNode? = childrenOrder?.getOrNull(childIndex)

  override fun getChildCount(): Int = childrenOrder?.size ?: 0

  override fun getIndex(node: TreeNode?): Int = childrenOrder?.indexOf(node) ?: -1

  override fun getAllowsChildren(): Boolean = !isLeaf

  /**
   * A null order marks a leaf, but an empty list is a non-leaf with no children.
   */
  override fun isLeaf(): Boolean = childrenOrder == null

  override fun children(): Enumeration<out TreeNode> = childrenOrder?.toEnumeration() ?: Collections.emptyEnumeration()

  abstract fun getChild(id: Any): PlistNode?

  abstract fun tryMove(child: PlistNode, position: Int): Boolean

  abstract fun tryAdd(child: PlistNode): Boolean

  abstract fun remove(child: PlistNode)

  abstract fun tryReplace(old: PlistNode, new: PlistNode): Boolean

  val plistPath: List<Any> get() {
    val path = getPath()
    // Any ancestor that is not a PlistNode makes the path empty; ids that are still null, such as
    // an unregistered root's, are dropped.
    if (!path.all { it is PlistNode }) return emptyList()
    return path.mapNotNull { (it as PlistNode).id }
  }

  fun getPath(): Array<Any> = getPathToRootReq(this, 0)

  private fun getPathToRootReq(aNode: TreeNode?, depth: Int): Array<Any> {
    // Slots are placeholders; each one is filled with a node while the recursion unwinds
    if (aNode == null) return if (depth == 0) emptyArray() else Array(depth) { false }

    val retNodes = getPathToRootReq(aNode.parent, depth + 1)

    // For a node two levels below the root, the array has three slots; depth 0 fills index 2 and
    // the root fills index 0.
    retNodes[retNodes.size - depth - 1] = aNode
    return retNodes
  }

  abstract val underlyingDataType: Class<*>
}
