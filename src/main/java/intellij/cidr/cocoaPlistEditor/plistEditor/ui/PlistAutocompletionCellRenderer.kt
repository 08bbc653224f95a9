package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Font
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Renders a suggestion as the text it was matched on: the localized name, then the raw one (raw
 * first when raw values are shown), with the matched fragments in bold; a used name is grey.
 */
class PlistAutocompletionCellRenderer(private val showRawValues: Boolean) : ListCellRenderer<PlistAutocompletionSuggest> {
  private val label = JBLabel().apply {
    border = JBUI.Borders.empty(1, 4)
    isOpaque = true
    font = font.deriveFont(Font.PLAIN)
  }

  override fun getListCellRendererComponent(list: JList<out PlistAutocompletionSuggest>, value: PlistAutocompletionSuggest,
                                            index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    // "|" joins the two names and is drawn as a dash. "Bundle name" and CFBundleName become
    // "Bundle name|CFBundleName", shown as "Bundle name — CFBundleName".
    val text = value.localized?.let { if (showRawValues) value.origin + "|" + it else it + "|" + value.origin } ?: value.origin
    val fragments = value.matchFragments.orEmpty()
    val html = StringBuilder("<html>")
    text.forEachIndexed { i, char ->
      if (fragments.any { it.startOffset == i && it.endOffset > i }) html.append("<b>")
      // Escaped so that names show literally and are not read as HTML.
      html.append(when (char) { '<' -> "&lt;"; '>' -> "&gt;"; '&' -> "&amp;"; '|' -> " &mdash; "; else -> char })
      if (fragments.any { it.endOffset == i + 1 && it.startOffset <= i }) html.append("</b>")
    }
    label.text = html.append("</html>").toString()
    label.background = if (isSelected) list.selectionBackground else list.background
    // Grey wins over the selection colour.
    label.foreground = if (value.grayed) Color.GRAY else if (isSelected) list.selectionForeground else list.foreground
    return label
  }
}
