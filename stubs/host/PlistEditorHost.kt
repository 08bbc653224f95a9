// The host's part, as an example (a stand-in for the IDE that loads the plug-in, not the real
// one): it asks PlistFileEditorProvider to accept and create the editor for the file named on the
// command line and shows the editor's component in a window. The window gaining and losing the
// focus selects and deselects the editor; Ctrl+Z and Ctrl+Shift+Z undo and redo, and the file is
// saved after each; the documents are saved on closing. With -Dxcode.dir=DIR the Xcode stand-in is
// the PlistXcodeActions service.
@file:JvmName("PlistEditorHost")

package host

import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.components.registerService
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistFileEditorProvider
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistXcodeActions
import java.awt.event.ActionEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

/** The editor for the file, selected once so that it shows the file; null when the plug-in does not take the file. */
fun openEditor(project: Project, file: VirtualFile): FileEditor? {
  val provider = PlistFileEditorProvider()
  if (!provider.accept(project, file)) return null
  return provider.createEditor(project, file).also { it.selectNotify() }
}

fun main(args: Array<String>) {
  val path = args.singleOrNull() ?: run {
    System.err.println("usage: PlistEditorHost FILE")
    exitProcess(2)
  }
  System.getProperty("xcode.dir")?.let { registerService(PlistXcodeActions::class.java, XcodeStandIn(File(it))) }
  val project = Project("example")
  val file = VirtualFile(File(path))
  SwingUtilities.invokeLater {
    val editor = openEditor(project, file) ?: run {
      System.err.println("$path is not a file that the plist editor opens")
      exitProcess(1)
    }
    val frame = JFrame("${file.name} - ${editor.name}")
    frame.contentPane.add(editor.component)
    frame.addWindowFocusListener(object : WindowAdapter() {
      override fun windowGainedFocus(e: WindowEvent) = editor.selectNotify()
      override fun windowLostFocus(e: WindowEvent) = editor.deselectNotify()
    })
    frame.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) {
        FileDocumentManager.getInstance().saveAllDocuments()
        exitProcess(0)
      }
    })
    bind(frame, "ctrl Z") { undo(project, editor, redo = false) }
    bind(frame, "ctrl shift Z") { undo(project, editor, redo = true) }
    frame.defaultCloseOperation = JFrame.DO_NOTHING_ON_CLOSE
    frame.setSize(900, 600)
    frame.isVisible = true
  }
}

/** What Ctrl+Z does, or Ctrl+Shift+Z with redo: the project's last command is undone or redone, and the file saved. */
fun undo(project: Project, editor: FileEditor, redo: Boolean) {
  val undoManager = UndoManager.getInstance(project)
  if (redo) undoManager.redo() else undoManager.undo()
  val documents = FileDocumentManager.getInstance()
  documents.getDocument(editor.file)?.let { documents.saveDocument(it) }
}

private fun bind(frame: JFrame, keys: String, action: () -> Unit) {
  frame.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keys), keys)
  frame.rootPane.actionMap.put(keys, object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) = action()
  })
}
