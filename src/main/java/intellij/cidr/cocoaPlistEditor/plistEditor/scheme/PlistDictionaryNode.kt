/*
 * Dictionary node of the plist tree: children live both in a key map for lookup and in a list for
 * display order, and each change must update both and re-register the child under its key;
 * plistData builds a fresh Plist in list order.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.jetbrains.cidr.xcode.plist.Plist

class PlistDictionaryNode : PlistNode() {
  private val myChildrenOrder: MutableList<PlistNode> = ArrayList()
  private val myChildrenMap: MutableMap<String, PlistNode> = LinkedHashMap()

  override val childrenOrder: MutableList<PlistNode> = myChildrenOrder

  val plistChildren: List<PlistNode> = myChildrenOrder

  override val plistData: Any
    get() {
      val plist = Plist()
      for (child in myChildrenOrder) {
        plist[child.id as String?] = child.plistData
      }
      return plist
    }

  override val underlyingDataType = myChildrenMap::class.java

  override fun getChild(id: Any): PlistNode? {
    return if (id is String) myChildrenMap[id] else null
  }

  /**
   * Only the list order changes; keys, and so ids, stay the same.
   */
  override fun tryMove(child: PlistNode, position: Int): Boolean {
    if (child.parent != this) return false
    val from = myChildrenOrder.indexOf(child)
    return myChildrenOrder.tryMove(from, position)
  }

  override fun tryAdd(child: PlistNode): Boolean {
    if (child.parent != null) return false
    val defaultId = "New Item"
    var id = defaultId
    var i = 1
    // With New Item and New Item - 1 taken, the loop settles on New Item - 2.
    while (myChildrenMap.containsKey(id)) {
      id = defaultId + " - " + i
      i++
    }
    return tryAdd(id, child)
  }

  fun tryChangeId(child: PlistNode, newId: String): Boolean {
    if (child.parent != this) return false
    // This also rejects renaming a child to its own current key.
    if (myChildrenMap.containsKey(newId)) return false
    val oldId = child.id
    myChildrenMap.remove(oldId)
    myChildrenMap[newId] = child
    registrateChild(child, newId)
    return true
  }

  fun tryAdd(id: String, child: PlistNode): Boolean {
    if (child.parent != null) return false
    myChildrenMap[id] = child
    myChildrenOrder.add(child)
    registrateChild(child, id)
    return true
  }

  /**
   * Returns null when no child has this key.
   */
  fun remove(id: String): Unit? = myChildrenMap[id]?.let { remove(it) }

  override fun remove(child: PlistNode) {
    if (!myChildrenOrder.remove(child)) return
    val id = child.id ?: return
    myChildrenMap.remove(id)
    unregistrateChild(child)
  }

  override fun tryReplace(old: PlistNode, node: PlistNode): Boolean {
    if (old.parent != this) return false
    if (node.parent != null) return false
    val id = old.id as String
    // The old key and list position are kept, so the new node takes the old one's place in both
    // the map and the list.
    val index = getIndex(old)
    unregistrateChild(old)
    myChildrenMap.remove(id)
    myChildrenMap[id] = node
    myChildrenOrder[index] = node
    registrateChild(node, id)
    return true
  }

  override fun toString(): String {
    return "PlistDictionary" + "id:" + id + " size: " + childCount
  }
}
