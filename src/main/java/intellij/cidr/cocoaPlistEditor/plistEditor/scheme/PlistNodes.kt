/*
 * Helpers for lists of PlistNode: one reorders a single element in place, and the other exposes a
 * list as the Enumeration that Swing TreeNode children methods return.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import java.util.Collections
import java.util.Enumeration
import javax.swing.tree.TreeNode
import kotlin.math.max
import kotlin.math.min

// Moves the element at `from` to index `to`, shifting the elements in between by one.
internal fun MutableList<PlistNode>.tryMove(from: Int, to: Int): Boolean {
  if (to < 0 || to >= size) return false
  if (from < 0 || from >= size) return false
  if (from == to) return false
  val direction = if (from > to) 1 else -1
  val minor = min(from, to)
  val major = max(from, to)
  // Rotating the inclusive range by one moves only that element. For example, from=1 and to=3 give
  // direction -1, so [a,b,c] at indices 1..3 becomes [b,c,a].
  Collections.rotate(subList(minor, major + 1), direction)
  return true
}

internal fun List<PlistNode>.toEnumeration(): Enumeration<out TreeNode> {
  return object : Enumeration<TreeNode> {
    var iterator: Iterator<PlistNode> = this@toEnumeration.iterator()
    override fun hasMoreElements(): Boolean {
      return iterator.hasNext()
    }

    override fun nextElement(): TreeNode {
      return iterator.next()
    }
  }
}
