// Stand-in for the host IDE's FileEditorProvider (not the real platform).
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** What the host asks of a plug-in that edits some files. */
interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean

  fun createEditor(project: Project, file: VirtualFile): FileEditor
}
