/*
 * Ends editing on the owning ValueCellEditor whenever the editor component loses focus.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import java.awt.event.FocusEvent
import java.awt.event.FocusListener

class ValueFocusStopListener(private val editor: ValueCellEditor) : FocusListener {
    override fun focusGained(e: FocusEvent?) {}

    override fun focusLost(e: FocusEvent?) {
        editor.stopCellEditing()
    }
}
