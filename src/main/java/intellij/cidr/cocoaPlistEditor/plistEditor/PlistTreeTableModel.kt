/*
 * Holds the plist as a tree of PlistNode and serves it to a Swing tree table, where every column's
 * cell is the node itself. Each change runs inside edit. Edit records the tree state, applies the
 * change, counts it, tells listeners the structure changed, expands the rows that survived,
 * selects the result and saves through the saver. Selection, expansion and editing all go through
 * myTree, so they do nothing until setTree is called. setPlist replaces the whole root and
 * notifies listeners, but counts and saves nothing.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDataNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDictionaryNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.changeNodeName
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.changeNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.convertDataToPlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.getChildAtPath
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.index
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.insertNodeAfterSelected
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.tryMoveDown
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.tryMoveUp
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.tryReplaceValue
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTreeTableState
import javax.swing.JTree
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

/**
 * Tree-table model of the plist editor: column 0 is the key, 1 the type and 2 the value, and every
 * cell holds the node itself. Each change is made by the scheme rules of PlistNodeEditUtils; one
 * that happened is counted, saved through the saver at once and logged, and leaves the changed node
 * selected and the expanded rows expanded. A refused change changes nothing.
 */
class PlistTreeTableModel(private val project: Project, scheme: PlistScheme, private val saver: PlistSaver) : TreeTableModel {
  /**
   * fireStructureChanged loops over a copy, so a listener may add or remove listeners during the
   * event.
   */
  private val listeners = ArrayList<TreeModelListener>()
  /**
   * Stays an empty dictionary until setPlist runs, so the view always has a root.
   */
  private var myRoot: PlistNode = PlistDictionaryNode()
  private var myTree: JTree? = null
  /**
   * When true, typed keys are stored as typed; valueForPathChanged then skips the lookup from
   * localized name to raw key.
   */
  private var myShowRawValues = false

  /** Keys and values are shown by the new scheme's names, so the tree measures its rows again. */
  var scheme: PlistScheme = scheme
    set(value) {
      field = value
      myTree?.updateUI()
    }

  val hasScheme: Boolean get() = !scheme.isEmpty

  val schemeType get() = scheme.type

  val isShowRawValuesMode: Boolean get() = myShowRawValues

  fun setShowRawValuesMode(value: Boolean) {
    myShowRawValues = value
  }

  /**
   * Grows only when an edit changed something, and value and key edits log its current number.
   */
  var editCounter = 0
    private set

  val addNodeContextAction = AddNodeAction(this)
  val editNodeContextAction = EditNodeAction(this)
  internal val removeNodeContextAction = RemoveNodeAction(this)

  /**
   * The selection is kept as a plist path and the expansion as row indexes, so the state does not
   * hold nodes of a tree that may be rebuilt. With no tree it has no path, no focus and no rows.
   */
  val treeState: PlistTreeTableState
    get() {
      val tree = myTree
      val expandedRows = if (tree == null) emptyList() else (0 until tree.rowCount).filter { tree.isExpanded(it) }
      return PlistTreeTableState(selectedNode?.plistPath, tree?.hasFocus() == true, expandedRows)
    }

  /**
   * Null when there is no tree, nothing is selected, or the selection is not a PlistNode.
   */
  val selectedNode: PlistNode? get() = myTree?.lastSelectedPathComponent as? PlistNode

  fun setPlist(plist: Any) {
    myRoot = convertDataToPlistNode(plist)
    fireStructureChanged()
  }

  override fun setTree(tree: JTree) {
    myTree = tree
  }

  fun saveDocument(treeState: PlistTreeTableState) = saver.save(myRoot, treeState)

  fun selectNode(node: PlistNode) {
    val path = TreePath(node.getPath())
    myTree?.selectionPath = path
    myTree?.scrollPathToVisible(path)
  }

  fun getNode(plistPath: List<Any>): PlistNode? = myRoot.getChildAtPath(plistPath)

  /**
   * Only a dictionary's children have keys to rename; array items go by index, and the root has no
   * parent.
   */
  fun isKeyEditable(node: PlistNode) = node.plistParent is PlistDictionaryNode

  val canAddNodeAfterSelected: Boolean
    get() = selectedNode.let { if (it == null) myRoot.allowsChildren else it.allowsChildren || it.plistParent != null }

  fun addNodeAfterSelected() {
    // A null from edit means the scheme refused the add, so nothing is logged.
    val node = edit { insertNodeAfterSelected(scheme, myRoot, selectedNode) } ?: return
    PlistStatistic.itemAdded.log(project, schemeType, isShowRawValuesMode, node.plistParent.getFusCategory())
  }

  val canRemoveSelected: Boolean get() = selectedNode?.plistParent != null

  /** The node that took the removed one's place is selected next, else the last one, else the parent. */
  fun removeSelected() {
    val node = selectedNode ?: return
    // The root has no parent, so removing it is a no-op.
    val parent = node.plistParent ?: return
    edit {
      val index = node.index
      parent.remove(node)
      // Example: removing index 2 of 5 children leaves 4, and min(2, 3) selects the child that was
      // at index 3. Removing the last of 3 gives min(2, 1), the new last child.
      parent.getChildAt(minOf(index, parent.childCount - 1)) as? PlistNode ?: parent
    }
    // The parent was read before the removal, and a removal always counts as a change, so it is
    // logged without a check.
    PlistStatistic.itemRemoved.log(project, schemeType, isShowRawValuesMode, parent.getFusCategory())
  }

  val canStartEditSelected: Boolean get() = selectedNode?.let { isKeyEditable(it) } == true

  fun startEditSelected() {
    val tree = myTree ?: return
    // Does nothing when no row is selected.
    tree.startEditingAtPath(tree.selectionPath ?: return)
  }

  /**
   * Index 0 is already first, and the root cannot move.
   */
  val canMoveUpSelected: Boolean get() = selectedNode.let { it?.plistParent != null && it.index > 0 }

  val canMoveDownSelected: Boolean
    get() = selectedNode?.let { node -> node.plistParent?.let { node.index < it.childCount - 1 } } == true

  fun moveUpSelected() {
    val node = selectedNode ?: return
    // A false from tryMoveUp turns into null through takeIf, so edit neither counts nor saves.
    edit { node.takeIf { node.plistParent?.tryMoveUp(node) == true } }
  }

  fun moveDownSelected() {
    val node = selectedNode ?: return
    edit { node.takeIf { node.plistParent?.tryMoveDown(node) == true } }
  }

  /** A key typed or picked by its localized name is saved as its raw key. */
  override fun valueForPathChanged(path: TreePath, newValue: Any?) {
    val node = path.lastPathComponent as? PlistNode ?: return
    val parent = node.plistParent ?: return
    val text = newValue as? String ?: return
    // Example: in Info.plist, typing "Bundle version" under the root stores CFBundleVersion. A
    // text that names no key of the parent is stored as typed.
    val key = if (isShowRawValuesMode) text else scheme.getOriginKeyByLocalizedKey(parent.plistPath, text) ?: text
    // A rename that changed nothing, such as a key a sibling already has, makes edit return null,
    // and nothing is logged.
    edit { changeNodeName(scheme, node, key).takeIf { it.somethingChanged }?.node } ?: return
    PlistStatistic.edited.log(project, schemeType, isShowRawValuesMode, editCounter)
  }

  override fun setValueAt(value: Any?, node: Any, column: Int) {
    // Column 0 is not handled here; key edits come in through valueForPathChanged.
    val plistNode = node as PlistNode
    val parent = plistNode.plistParent
    if (column == 1) {
      val type = value as? PlistNodeType ?: return
      edit { changeNodeType(scheme, plistNode, type).takeIf { it.somethingChanged }?.node } ?: return
      PlistStatistic.typeChanged.log(project, schemeType, type, parent.getFusCategory())
    }
    else if (column == 2) {
      // The value editor gives null for text that is no number; tryReplaceValue then returns null,
      // and nothing is saved or logged.
      edit { plistNode.tryReplaceValue(value, scheme, isShowRawValuesMode) } ?: return
      PlistStatistic.edited.log(project, schemeType, isShowRawValuesMode, editCounter)
    }
  }

  /** Runs a change that gives the node to select, or null when nothing changed. */
  private fun edit(change: () -> PlistNode?): PlistNode? {
    // Taken before the change, so the saved state is the one that undo brings back in
    // DocumentSyncTest.
    val stateBefore = treeState
    // Rows are turned into nodes now, because row indexes shift once the structure changes.
    val expanded = stateBefore.expandedRows.mapNotNull { myTree?.getPathForRow(it)?.lastPathComponent as? PlistNode }
    val node = change() ?: return null
    editCounter++
    fireStructureChanged()
    // Nodes still in the tree are expanded again; removed and replaced ones are gone.
    expanded.filter { it.getPath().first() === myRoot }.forEach { myTree?.expandPath(TreePath(it.getPath())) }
    // Selected after the rows are expanded again, so scrolling works on the final layout.
    selectNode(node)
    saveDocument(stateBefore)
    return node
  }

  private fun fireStructureChanged() {
    // A structure change at the root makes JTree drop its expansion state below it, which is why
    // edit expands the rows again afterwards.
    val event = TreeModelEvent(this, arrayOf<Any>(myRoot))
    listeners.toList().forEach { it.treeStructureChanged(event) }
  }

  override fun getRoot(): PlistNode = myRoot

  override fun getChild(parent: Any, index: Int): Any? = (parent as PlistNode).getChildAt(index)

  override fun getChildCount(parent: Any) = (parent as PlistNode).childCount

  override fun isLeaf(node: Any) = (node as PlistNode).isLeaf

  /**
   * Returns -1 when the parent is null or not a PlistNode, as TreeModel expects.
   */
  override fun getIndexOfChild(parent: Any?, child: Any?) = (parent as? PlistNode)?.getIndex(child as? TreeNode) ?: -1

  override fun addTreeModelListener(listener: TreeModelListener) {
    listeners.add(listener)
  }

  override fun removeTreeModelListener(listener: TreeModelListener) {
    listeners.remove(listener)
  }

  override fun getColumnCount() = 3

  override fun getColumnName(column: Int) =
    PlistEditorBundle.message(listOf("plist.editor.column.key", "plist.editor.column.type", "plist.editor.column.value")[column])

  /**
   * Renderers and editors get the node and work out its text from the scheme and the raw mode.
   */
  override fun getValueAt(node: Any, column: Int): Any = node

  /** Keys in a dictionary, every type, and values held as text, number, boolean or date. */
  override fun isCellEditable(node: Any, column: Int) = when (column) {
    // Same rule as isKeyEditable.
    0 -> isKeyEditable(node as PlistNode)
    // The type editor always opens; a scheme-fixed type is refused by changeNodeType, and
    // EditingTest shows its combo box disabled.
    1 -> true
    else -> node is PlistDataNode && node.plistData !is ByteArray
  }
}
