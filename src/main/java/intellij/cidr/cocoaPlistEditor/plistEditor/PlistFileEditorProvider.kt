package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.plist.PlistXmlWriter
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeManager
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.SchemeOfPlistSchemes

/**
 * The entry point that the host calls: plist files, and files of an extension that a scheme
 * claims, open in the table editor.
 */
class PlistFileEditorProvider : FileEditorProvider {
  /**
   * Only the extension decides. An extension that no scheme claims, or that only an empty scheme
   * claims, is left to other editors.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean =
    SchemeOfPlistSchemes.isPlistExtension(file.extension) ||
    PlistSchemeManager.instance.getSchemeOfPlistSchemes().hasNonEmptySchemeForFile(file.extension)

  /**
   * Each editor gets a new writer. The scheme set is read from the manager when the editor is
   * created.
   */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor =
    PlistFileEditor(project, file, PlistSchemeManager.instance.getSchemeOfPlistSchemes(), PlistXmlWriter())
}
