/*
 * Builds node trees from plain data with convertDataToPlistNode and checks moves, removes, adds,
 * renames, type conversion and the insertion of default nodes. Each result is read back as
 * plistData or as child ids, so the checks cover both the tree and the data it writes. The
 * scheme-aware helpers run against the bundled Info.plist scheme, or against the empty scheme
 * where none should apply.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.jetbrains.cidr.xcode.plist.Plist
import intellij.cidr.cocoaPlistEditor.plistEditor.bundledSchemes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules of the nodes and of PlistNodeEditUtils that editing rests on. */
class NodeRulesTest {
  private val info = bundledSchemes.infoPlistScheme

  /**
   * Builds a dictionary root from alternating keys and values, put in order; each key must be a
   * String.
   */
  private fun tree(vararg keysAndValues: Any) =
    convertDataToPlistNode(Plist().apply { keysAndValues.toList().chunked(2).forEach { (k, v) -> put(k as String, v) } })

  /**
   * Ids of the direct children in order: indices for array items, keys for dictionary entries.
   */
  private fun PlistNode.ids() = (0 until childCount).map { (getChildAt(it) as PlistNode).id }

  @Test
  fun `array items take the ids of their new places after a move and a remove`() {
    val array = convertDataToPlistNode(arrayListOf("a", "b", "c", "d"))
    // Moving d from index 3 to 1 gives a, d, b, c, and the ids are renumbered 0 to 3 rather than
    // kept.
    assertTrue(array.tryMove(array.getChild(3)!!, 1))
    assertEquals(listOf("a", "d", "b", "c") to listOf(0, 1, 2, 3), array.plistData to array.ids())
    // Removing d at index 1 leaves a, b, c, renumbered 0 to 2.
    array.remove(array.getChild(1)!!)
    assertEquals(listOf("a", "b", "c") to listOf(0, 1, 2), array.plistData to array.ids())
    // The first item cannot move up and the last cannot move down, and both calls return false.
    assertFalse(array.tryMoveUp(array.getChild(0)!!))
    assertFalse(array.tryMoveDown(array.getChild(2)!!))
  }

  @Test
  fun `a dictionary writes its keys in their order, names added keys apart and refuses a key it has`() {
    val dictionary = tree("a", 1, "b", 2, "c", 3) as PlistDictionaryNode
    dictionary.tryMove(dictionary.getChild("c")!!, 0)
    // The two added nodes are named New Item and New Item - 1 and go after the existing keys.
    repeat(2) { dictionary.tryAdd(PlistDataNode(0)) }
    // The written keys follow the node order, so c, moved to index 0, comes first.
    assertEquals(listOf("c", "a", "b", "New Item", "New Item - 1"), (dictionary.plistData as Plist).keys.toList())
    val a = dictionary.getChild("a")!!
    // Renaming to a key that is present fails; a free key keeps the same node under the new id and
    // frees the old one.
    assertFalse(dictionary.tryChangeId(a, "b"))
    assertTrue(dictionary.tryChangeId(a, "z"))
    assertSame(a, dictionary.getChild("z"))
    assertNull(dictionary.getChild("a"))
  }

  @Test
  fun `a type conversion keeps what populateFrom keeps`() {
    fun convert(type: PlistNodeType, data: Any) = type.populateFrom(tree("k", data).getChild("k")!!).plistData
    // yes and TRUE become true, no becomes false, 1 becomes true and 0.5 becomes false.
    assertEquals(listOf(true, true, false, true, false), listOf("yes", "TRUE", "no", 1, 0.5).map { convert(PlistNodeType.Boolean, it) })
    // 3 parses to 3.0, text that is not a number gives 0, and true gives 1.
    assertEquals(listOf(3.0, 0, 1), listOf("3", "three", true).map { convert(PlistNodeType.Number, it) })
    assertEquals("YES", convert(PlistNodeType.String, true))
    // An array turned into a scalar keeps its first item, here 7.
    assertEquals(7, convert(PlistNodeType.Number, arrayListOf(7)))
    // An array turned into a dictionary names its items item 0 and item 1 and keeps nested values.
    assertEquals(mapOf("item 0" to "a", "item 1" to listOf(1)), convert(PlistNodeType.Dictionary, arrayListOf("a", arrayListOf(1))))
    assertEquals(mapOf("New Item" to "s"), convert(PlistNodeType.Dictionary, "s"))
    // A scalar becomes a one-entry dictionary under New Item, and a dictionary becomes an array of
    // its values in key order.
    assertEquals(listOf(1, 2), convert(PlistNodeType.Array, Plist().apply { put("x", 1); put("y", 2) }))
    // 5_000_000_000 is beyond Int range and is still of Number type.
    assertEquals(PlistNodeType.Number, PlistNodeType.getEntryType(PlistDataNode(5_000_000_000L)))
  }

  @Test
  fun `a new node is the scheme's default where the scheme has one, else an empty string`() {
    val root = tree("CFBundleName", "x")
    // With only CFBundleName present and no selection, each call inserts another key from the
    // scheme: the first is CFBundleIdentifier, the second carries the default APPL.
    assertEquals("CFBundleIdentifier", insertNodeAfterSelected(info, root, null)!!.id)
    assertEquals("APPL", insertNodeAfterSelected(info, root, null)!!.plistData)
    // An item added to an empty orientations array gets the scheme's default orientation.
    val orientations = insertDefaultNodeTo(info, tree("UISupportedInterfaceOrientations", arrayListOf<Any>()).getChild("UISupportedInterfaceOrientations")!!)
    assertEquals("UIInterfaceOrientationPortrait", orientations!!.plistData)
    val plain = tree("a", "x")
    // Without a scheme the inserted node holds an empty string.
    assertEquals("", insertNodeAfterSelected(SchemeOfPlistSchemes.emptyScheme, plain, plain.getChild("a"))!!.plistData)
  }

  @Test
  fun `a renamed key takes the scheme's type and default, and a type the scheme pins cannot change`() {
    val root = tree("a", "text", "b", "1")
    // Renaming a to LSRequiresIPhoneOS turns its text into the Boolean false and reports a change.
    val asBoolean = changeNodeName(info, root.getChild("a")!!, "LSRequiresIPhoneOS")
    assertEquals(true to false, asBoolean.somethingChanged to asBoolean.node.plistData)
    // Renaming b to CFBundlePackageType replaces 1 by the default APPL.
    assertEquals("APPL", changeNodeName(info, root.getChild("b")!!, "CFBundlePackageType").node.plistData)
    // The scheme pins LSRequiresIPhoneOS to Boolean, so a change to String reports nothing
    // changed, and Boolean is the only suitable type.
    val pinned = changeNodeType(info, root.getChild("LSRequiresIPhoneOS")!!, PlistNodeType.String)
    assertFalse(pinned.somethingChanged)
    assertEquals(listOf(PlistNodeType.Boolean), getSuitableTypes(info, root.getChild("LSRequiresIPhoneOS")!!).toList())
  }
}
