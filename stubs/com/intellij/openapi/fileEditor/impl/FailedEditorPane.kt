// Stand-in for the host IDE's failed-editor pane (not the real platform): a message, and links
// under it. The link to the text editor shows the file's text in the pane, editable, as the host's
// text editor would; like an editor tab, that text view stays open in each later pane of the file.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Color
import java.awt.FlowLayout
import java.util.WeakHashMap
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import javax.swing.event.DocumentEvent as TextEvent
import javax.swing.event.DocumentListener as TextListener

class FailedEditorPaneBuilder internal constructor(private val pane: JPanel, private val links: JPanel) {
  fun linkThatNavigatesToTextEditor(text: String, project: Project, editor: FileEditor) {
    val document = FileDocumentManager.getInstance().getDocument(editor.file) ?: return
    textViews[document]?.let { return show(it) }
    links.add(JButton(text).apply {
      isBorderPainted = false
      isContentAreaFilled = false
      foreground = Color.BLUE
      addActionListener { show(textViews.getOrPut(document) { textView(document, project) }) }
    })
  }

  private fun show(textArea: JTextArea) {
    pane.removeAll()
    pane.add(JScrollPane(textArea))
    pane.revalidate()
    pane.repaint()
    SwingUtilities.invokeLater { textArea.requestFocusInWindow() }
  }

  /** Typing changes the document; a change of the document from elsewhere shows in the text. */
  private fun textView(document: Document, project: Project) = JTextArea(document.text).also { textArea ->
    var following = false
    textArea.document.addDocumentListener(object : TextListener {
      override fun insertUpdate(e: TextEvent) = typed()
      override fun removeUpdate(e: TextEvent) = typed()
      override fun changedUpdate(e: TextEvent) = typed()

      private fun typed() {
        if (!following) document.setText(textArea.text)
      }
    })
    document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = SwingUtilities.invokeLater {
        if (textArea.text == document.text) return@invokeLater
        following = true
        textArea.text = document.text
        following = false
      }
    }, project)
  }

  companion object {
    private val textViews = WeakHashMap<Document, JTextArea>()
  }
}

fun failedEditorPane(message: String, isError: Boolean, links: FailedEditorPaneBuilder.() -> Unit): JComponent {
  val pane = JPanel(BorderLayout())
  val linkPanel = JPanel(FlowLayout(FlowLayout.CENTER))
  val content = JPanel(BorderLayout())
  content.add(JLabel(message, JLabel.CENTER).apply { if (isError) foreground = Color.RED.darker() }, BorderLayout.CENTER)
  content.add(linkPanel, BorderLayout.SOUTH)
  pane.add(content, BorderLayout.NORTH)
  FailedEditorPaneBuilder(pane, linkPanel).links()
  return pane
}
