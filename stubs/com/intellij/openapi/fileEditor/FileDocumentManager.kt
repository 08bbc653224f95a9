// Stand-in for the host IDE's FileDocumentManager (not the real platform): one document per file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.io.IOException

class FileDocumentManager {
  private val documents = HashMap<String, Document>()

  /** Null when the file cannot be read; a document kept from before is read again if the file changed. */
  fun getDocument(file: VirtualFile): Document? = try {
    documents[file.path]?.apply { reloadIfChangedOnDisk() }
    ?: Document(File(file.path)).also { documents[file.path] = it }
  }
  catch (e: IOException) {
    null
  }

  fun saveDocument(document: Document) = document.save()

  fun saveAllDocuments() = documents.values.forEach { it.save() }

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
