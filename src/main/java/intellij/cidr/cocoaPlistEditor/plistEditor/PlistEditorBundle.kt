/*
 * Looks up the plist editor's texts by key in one resource bundle and fills their placeholders
 * through MessageFormat.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * Texts of the plist editor, from messages/PlistEditorBundle.properties.
 */
object PlistEditorBundle {
  private val bundle = ResourceBundle.getBundle("messages.PlistEditorBundle")

  /**
   * MessageFormat reads single quotes as escapes, so a text that shows a quote needs it doubled;
   * an unknown key makes getString throw.
   */
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
