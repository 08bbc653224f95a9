/*
 * A combo cell editor component that ends editing on the owning ValueCellEditor when Enter is
 * pressed.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.ui.components.editors.JBComboBoxTableCellEditorComponent
import java.awt.event.KeyEvent

class ValueComboCellEditorComponent(private val editor: ValueCellEditor) : JBComboBoxTableCellEditorComponent() {
    override fun processKeyEvent(e: KeyEvent?) {
        if (e?.keyCode == KeyEvent.VK_ENTER) {
            editor.stopCellEditing()
        }
        // The key event is still passed on after editing stops.
        super.processKeyEvent(e)
    }
}
