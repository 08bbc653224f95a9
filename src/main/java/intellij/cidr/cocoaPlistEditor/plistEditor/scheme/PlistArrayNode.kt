/*
 * Array node of the plist tree: a child's id is its position, so adds, moves, removes and replaces
 * re-register the affected children under their indices, and plistData rebuilds a list of child
 * data on each read.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

internal class PlistArrayNode: PlistNode() {

  private val myChildren: MutableList<PlistNode> = ArrayList()

  override val childrenOrder: MutableList<PlistNode> = myChildren

  override val plistData: Any
    get() = myChildren.map { it.plistData }

  override val underlyingDataType = myChildren::class.java

  override fun getChild(id: Any): PlistNode? {
    return if (id is Int) getChildAt(id) as? PlistNode else null
  }

  /**
   * Moving 3 to 1 shifts the items in between, so indices 1 through 3 are re-registered.
   */
  override fun tryMove(child: PlistNode, position: Int): Boolean {
    if (child.parent != this) return false
    val from = child.id as Int
    if (!myChildren.tryMove(from, position)) return false
    val low = Math.min(from, position)
    val hi = Math.max(from, position)
    for (i in low..hi) {
      registrateChild(myChildren[i], i)
    }
    return true
  }

  override fun tryAdd(child: PlistNode): Boolean {
    // Only detached nodes can join; the new child's index is the old size.
    if (child.parent != null) return false
    myChildren.add(child)
    registrateChild(child, myChildren.size - 1)
    return true
  }

  override fun remove(child: PlistNode) {
    if (child.parent != this) return
    val index = child.id as Int
    unregistrateChild(child)
    myChildren.remove(child)
    // Removing index 1 of four leaves three, and the children now at 1 and 2 are re-registered
    // with those indices.
    for (newIndex in index..myChildren.size - 1) {
      val shifted = myChildren[newIndex]
      registrateChild(shifted, newIndex)
    }
  }

  override fun tryReplace(old: PlistNode, node: PlistNode): Boolean {
    if (old.parent != this) return false
    if (node.parent != null) return false
    val index = old.id as Int
    unregistrateChild(old)
    myChildren[index] = node
    registrateChild(node, index)
    return true
  }
}
