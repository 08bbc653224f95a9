/*
 * Leaf node holding one plist value: it has no children, refuses every add, move and replace,
 * ignores removal, and reports its content and that content's runtime class.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

class PlistDataNode(content: Any) : PlistNode() {

  override val childrenOrder: MutableList<PlistNode>? = null

  override fun getChild(id: Any): PlistNode? {
    return null
  }

  override fun tryMove(child: PlistNode, position: Int): Boolean {
    return false
  }

  override fun tryAdd(child: PlistNode): Boolean {
    return false
  }


  override fun remove(child: PlistNode) {
  }

  override fun tryReplace(old: PlistNode, node: PlistNode): Boolean {
    return false
  }

  override val plistData: Any = content

  override val underlyingDataType: Class<*> = content.javaClass

  override fun toString(): String {
    return "Data:" + plistData + " id:" + id + " "
  }
}
