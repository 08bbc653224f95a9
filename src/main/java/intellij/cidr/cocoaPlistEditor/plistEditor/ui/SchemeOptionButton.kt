/*
 * A toolbar action that draws itself as a JBOptionButton for picking a plist scheme. The main
 * button shows the current choice, and clicking it opens the option popup. There is one popup
 * entry per scheme, and the default scheme's entry is marked. Choosing an entry updates
 * `selected`, rewrites the button text and passes the scheme to `onSelection`. The `selected`
 * field is shared between the option actions and the text refresh.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.components.JBOptionButton
import com.intellij.util.ui.UIUtil
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistScheme
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeType
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent

class SchemeOptionButton(val default: PlistScheme,
                         val schemes: List<PlistScheme>,
                         val onSelection: (PlistScheme) -> Unit) : DumbAwareAction(), CustomComponentAction {
    /**
     * Starts as the default scheme, so the button text is correct before the user picks anything.
     */
    var selected: PlistScheme = default

    /**
     * Left empty because all clicks are handled by the custom component's own actions.
     */
    override fun actionPerformed(e: AnActionEvent) {}

    override fun createCustomComponent(presentation: Presentation, place: String): JBOptionButton {
        val button = JBOptionButton(null, null)
        val optionActions = schemes.map { scheme ->
            val optionText = scheme.getOptionText()
            // Each entry captures its own scheme and the button it belongs to, so picking it
            // refreshes that button's text before the callback runs.
            object : AnAction(optionText) {
                override fun actionPerformed(e: AnActionEvent) {
                    selected = scheme
                    button.updateText()
                    onSelection(scheme)
                }
            }
        }
        // The text is set before the options, so the button has a main action as soon as it is
        // shown.
        button.updateText()
        button.setOptions(optionActions)
        button.isFocusable = false
        return button
    }

    override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
        // The enabled state of the presentation is applied to the component and, recursively, to
        // its children.
        UIUtil.setEnabled(component, presentation.isEnabled, true)
    }

    private fun PlistScheme.getOptionText(): String {
        // The empty scheme is shown by the bundle text, any other by its description.
        val text = if (type == PlistSchemeType.EmptyScheme) PlistEditorBundle.message("plist.editor.noScheme") else description
        // For example, if the default scheme's description is "App", its entry reads as the
        // bracketed default label followed by "App".
        return if (this == default) "[${PlistEditorBundle.message("plist.editor.default")}] $text" else text
    }

    /**
     * The main action is replaced on every call so its label matches `selected`, and `updateUI`
     * repaints the new text.
     */
    private fun JBOptionButton.updateText() {
        val text = if (selected.type == PlistSchemeType.EmptyScheme) PlistEditorBundle.message("plist.editor.noScheme")
                   else PlistEditorBundle.message("plist.editor.selectedScheme", selected.description)
        action = object : AbstractAction(text) {
            override fun actionPerformed(e: ActionEvent) {
                showPopup()
            }
        }
        updateUI()
    }
}
