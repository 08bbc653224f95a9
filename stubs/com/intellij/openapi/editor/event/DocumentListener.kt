// Stand-in for the host IDE's document events (not the real platform).
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document)

interface DocumentListener {
  fun documentChanged(event: DocumentEvent) {}
}
