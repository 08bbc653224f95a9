/*
 * A date text field that ends editing on the owning ValueCellEditor when Enter is pressed.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import java.awt.event.KeyEvent
import java.text.SimpleDateFormat
import javax.swing.JFormattedTextField

class ValueDateFormattedField(private val editor: ValueCellEditor, format: SimpleDateFormat) : JFormattedTextField(format) {
    override fun processKeyEvent(e: KeyEvent?) {
        if (e?.keyCode == KeyEvent.VK_ENTER) {
            editor.stopCellEditing()
        }
        // Normal formatted-field key handling still runs after editing stops.
        super.processKeyEvent(e)
    }
}
