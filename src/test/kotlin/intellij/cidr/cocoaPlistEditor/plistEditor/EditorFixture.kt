package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.cidr.xcode.plist.PlistDriver
import host.openEditor
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeManager
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.SchemeOfPlistSchemes
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTableView
import java.awt.Component
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.JTextField
import java.awt.event.KeyEvent
import javax.swing.SwingUtilities

/**
 * Tests find rows by this key order: the root is row 0, CFBundleName row 1, LSRequiresIPhoneOS row
 * 4 and the two-item orientations array row 5. Reordering the keys breaks those tests.
 */
const val INFO_PLIST = """<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0"><dict>
<key>CFBundleName</key><string>Example</string>
<key>CFBundlePackageType</key><string>APPL</string>
<key>LSUIPresentationMode</key><integer>2</integer>
<key>LSRequiresIPhoneOS</key><true/>
<key>UISupportedInterfaceOrientations</key><array>
<string>UIInterfaceOrientationPortrait</string><string>UIInterfaceOrientationLandscapeLeft</string></array>
<key>NSAppTransportSecurity</key><dict><key>NSAllowsArbitraryLoads</key><false/></dict>
</dict></plist>
"""

/** Opens files in the editor as the host example joins it, each in a folder of its own. */
class EditorFixture(private val dir: File) {
  val project = Project("test")

  fun open(name: String, text: String = INFO_PLIST): FileEditor {
    // A file of the same name in dir is overwritten.
    val file = File(dir, name).apply { writeText(text) }
    // The editor is built on the Swing thread. A null editor fails the test here.
    return onEdt { openEditor(project, VirtualFile(file))!! }
  }
}

/** Runs on the Swing thread after what was queued there before. */
fun <T> onEdt(block: () -> T): T {
  var result: Result<T>? = null
  // runCatching keeps the block's own exception, so it is rethrown as is rather than wrapped by
  // invokeAndWait. invokeAndWait throws when called on the Swing thread, so onEdt must never be
  // nested.
  SwingUtilities.invokeAndWait { result = runCatching(block) }
  return result!!.getOrThrow()
}

/** What the block printed, where usage events, the Xcode stand-in and warnings print. */
fun printed(block: () -> Unit): String {
  val (oldOut, oldErr) = System.out to System.err
  val out = ByteArrayOutputStream()
  // Both streams go to one buffer, with autoflush so nothing is left unwritten when they are
  // restored.
  System.setOut(PrintStream(out, true))
  System.setErr(PrintStream(out, true))
  try {
    block()
  }
  finally {
    // The streams are restored even when the block throws.
    System.setOut(oldOut)
    System.setErr(oldErr)
  }
  return out.toString()
}

/**
 * Pre-order: the component itself comes first, then each child's subtree in turn.
 */
fun Component.descendants(): Sequence<Component> =
  sequenceOf(this) + ((this as? Container)?.components?.asSequence()?.flatMap { it.descendants() } ?: emptySequence())

inline fun <reified T : Component> Component.find(where: (T) -> Boolean = { true }): T? =
  descendants().filterIsInstance<T>().firstOrNull(where)

val FileEditor.table: PlistTableView get() = component.find<PlistTableView>()!!

val FileEditor.model: PlistTreeTableModel get() = table.model

val FileEditor.diskText: String get() = File(file.path).readText()

fun FileEditor.button(text: String) = component.find<AbstractButton> { it.text == text }!!

/** The file on disk, read back. */
val FileEditor.disk: Plist get() = PlistDriver.readAnyFormat(File(file.path))

fun PlistTreeTableModel.node(vararg path: Any): PlistNode = getNode(path.toList())!!

/**
 * Gives -1 while a parent of the node is collapsed.
 */
fun PlistTableView.rowOf(node: PlistNode) = tree.getRowForPath(javax.swing.tree.TreePath(node.getPath()))

/**
 * Renders the row as unselected, collapsed, non-leaf and unfocused. The renderer must return a
 * JLabel.
 */
fun PlistTableView.keyText(row: Int) = (tree.cellRenderer.getTreeCellRendererComponent(
  tree, tree.getPathForRow(row).lastPathComponent, false, false, false, row, false) as JLabel).text

/** Starts editing the node's type (1) or value (2) cell and gives the editor's component. */
fun PlistTableView.editCell(node: PlistNode, column: Int): Component {
  // The table holds only the type and value columns, so it numbers them one lower: value 2 becomes
  // 1.
  table.editCellAt(rowOf(node), column - 1)
  return table.editorComponent
}

/** The text that the table's renderer shows in a type (0) or value (1) cell. */
fun PlistTableView.cellText(row: Int, column: Int) = (table.prepareRenderer(table.getCellRenderer(row, column), row, column) as JLabel).text

/** The bundled scheme catalogue, read as PlistSchemeManager reads it. */
val bundledSchemes: SchemeOfPlistSchemes by lazy {
  // A missing resource fails here.
  SchemeOfPlistSchemes.readFrom(PlistSchemeManager::class.java.getResourceAsStream(PlistSchemeManager.builtInSchemeOfSchemesResourcePath)!!)
}

/** Presses a key in the field as Swing does: its key listeners first, then Enter's action unless they took the key. */
fun JTextField.press(keyCode: Int) {
  val event = KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)
  keyListeners.forEach { it.keyPressed(event) }
  // postActionEvent fires the field's action listeners, as Enter does.
  if (keyCode == KeyEvent.VK_ENTER && !event.isConsumed) postActionEvent()
}

/** Types into the field and waits until the completion, which follows typing after a pause, has caught up. */
fun JTextField.typeAndWait(text: String) {
  onEdt { this.text = text }
  // The completion pause must stay under this second. The empty onEdt then waits for what was
  // queued meanwhile. Call this off the Swing thread only.
  Thread.sleep(1000)
  onEdt {}
}
