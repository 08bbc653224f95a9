/*
 * Provides a table-based editor for a plist file that keeps a tree model and the file's document
 * in sync in both directions. Model edits reach the document through the PlistSaver callback,
 * which serialises the root to XML, replaces and saves the document text, and registers an
 * undoable command. Outside changes to the document come back through a listener that re-parses
 * the text into the model and view. A flag mutes that listener while the editor writes its own
 * text, and a remembered timestamp lets tab selection skip re-parsing.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.undo.BasicUndoableAction
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.InvalidSpecException
import com.jetbrains.cidr.xcode.plist.PlistXmlWriter
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle.message
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.SchemeOfPlistSchemes
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistFileEditorView
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTreeTableState
import java.beans.PropertyChangeListener
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.swing.JComponent

class PlistFileEditor constructor(
  private val myProject: Project,
  private var myFile: VirtualFile,
  schemeOfSchemes: SchemeOfPlistSchemes,
  private val myWriter: PlistXmlWriter
) : UserDataHolderBase(), FileEditor {
  /**
   * True only while saveDocument runs, so the document listener ignores changes the editor made
   * itself; it is reset in finally, so an early return or a failed write cannot leave reloading
   * turned off.
   */
  private var myModelInnerChanges = false
  /**
   * File timestamp as of the last load or save; starts at -1 before anything is loaded.
   */
  private var myLastModificationStamp: Long = -1

  private var currentScheme = schemeOfSchemes.getSchemeFor(
    myFile
  )
  @JvmField
  internal val myPlistTableView: PlistFileEditorView
  private val myPlistTableModel: PlistTreeTableModel

  init {
    myPlistTableView = PlistFileEditorView(
      myProject,
      currentScheme,
      schemeOfSchemes.knownSchemes
    )

    myPlistTableModel = PlistTreeTableModel(
      myProject,
      currentScheme,
      object : PlistSaver {
        override fun save(root: PlistNode, treeStateBeforeChanges: PlistTreeTableState) {
          saveDocument(root, treeStateBeforeChanges)
        }
      })

    val document = FileDocumentManager.getInstance().getDocument(myFile)
    if (document != null) {
      // This editor is the listener's parent disposable, so the listener is removed when the
      // editor is disposed.
      document.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          reloadFromDocument(event.document, myFile)
        }
      }, this)
    }
  }

  override fun dispose() {}

  /**
   * Always false: each model edit is written and saved to the document as soon as it happens, in
   * saveDocument.
   */
  override fun isModified(): Boolean {
    return false
  }

  override fun setState(state: FileEditorState) {}

  override fun getState(level: FileEditorStateLevel): FileEditorState {
    return FileEditorState.INSTANCE
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

  override fun getComponent(): JComponent {
    return myPlistTableView
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return myPlistTableView
  }

  override fun getName(): String {
    return message("plist.editor.name")
  }

  override fun isValid(): Boolean {
    return myFile.isValid
  }

  override fun getFile(): VirtualFile {
    return myFile
  }

  /**
   * Re-reads the file each time the editor is shown, unless reloadFromFile finds the same file
   * with the same timestamp.
   */
  override fun selectNotify() {
    reloadFromFile(myFile)
  }

  override fun deselectNotify() {
    val fileDocumentManager = FileDocumentManager.getInstance()
    val document = fileDocumentManager.getDocument(myFile)
    if (document != null) {
      // Saves on a later EDT event inside a write action, then records the new timestamp so the
      // next selection does not re-parse a file this editor just saved.
      invokeLater {
        runWriteAction {
          fileDocumentManager.saveDocument(document)
          myLastModificationStamp = file.timeStamp
        }
      }
    }
  }

  private fun saveDocument(rootNode: PlistNode, treeStateBeforeChanges: PlistTreeTableState) {
    try {
      myModelInnerChanges = true
      val newDocumentText = ByteArrayOutputStream()
      XMLPlistDriver(myWriter).write(rootNode.plistData, newDocumentText)
      val fileDocumentManager = FileDocumentManager.getInstance()
      // With no document there is nothing to write; the finally block still clears the flag.
      val document = fileDocumentManager.getDocument(file) ?: return
      runWriteAction {
        CommandProcessor.getInstance().executeCommand(
          myProject,
          {
            // Setting the text fires the document listener at once, and the listener returns early
            // because myModelInnerChanges is set.
            document.setText(newDocumentText.toString(Charsets.UTF_8.name()))
            fileDocumentManager.saveDocument(document)
            // Captured after the text change, so redo restores the view to the state after the
            // edit and undo restores the state the model passed in.
            val treeStateAfterChanges = myPlistTableModel.treeState
            val undoManager = UndoManager.getInstance(myProject)
            undoManager.undoableActionPerformed(object : BasicUndoableAction() {
              override fun undo() {
                restore(treeStateBeforeChanges)
              }

              override fun redo() {
                restore(treeStateAfterChanges)
              }

              private fun restore(state: PlistTreeTableState) {
                invokeLater {
                  myPlistTableView.restoreState(state)
                }
              }
            })
          }, message("plist.editor.documentUpdateAction", file.name), null)
      }
    }
    finally {
      myModelInnerChanges = false
    }
  }

  private fun reloadFromFile(file: VirtualFile) {
    // Example: showing the tab twice with no change on disk finds an equal stamp and returns; a
    // different VirtualFile or a newer stamp goes on to reload.
    if (file == myFile && file.timeStamp == myLastModificationStamp) return
    myFile = file
    myLastModificationStamp = file.timeStamp
    val document = FileDocumentManager.getInstance().getDocument(file)
    if (document != null) reloadFromDocument(document, file)
  }

  private fun reloadFromDocument(document: Document, file: VirtualFile) {
    // Skips parsing while saveDocument is writing, since the model already holds that content.
    if (myModelInnerChanges) return
    try {
      // Parses the whole document text as UTF-8 bytes, replaces the model's plist and asks the
      // view to display it.
      val plist = XMLPlistDriver().read(ByteArrayInputStream(document.text.toByteArray(Charsets.UTF_8)), false)
      myPlistTableModel.setPlist(plist)
      myPlistTableView.showPlist(myPlistTableModel, file)
    }
    catch (e: IOException) {
      // Read and format failures show an error message naming the file in place of the table,
      // instead of propagating.
      myPlistTableView.showError(message("plist.editor.failed.fileError.message", myFile.name), this)
    }
    catch (e: InvalidSpecException) {
      myPlistTableView.showError(message("plist.editor.failed.invalidFormat.message", myFile.name), this)
    }
  }


}
