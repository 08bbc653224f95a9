/*
 * Ranks plist key suggestions against typed text and shows them in a chooser popup under a text
 * field. getPlistAutocompletionList scores each entry with a name matcher and sorts by score. The
 * popup class gets its list only through the matchSearcher hook, which a caller sets. Key presses
 * and text edits all lead to showAutoCompletionPopup, which reuses the current list while the text
 * is unchanged and searches again when it differs; close resets the shared list, last text and
 * showing flag.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.codeStyle.NameUtil
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistLocalizedEntry
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import java.awt.event.KeyEvent
import java.awt.event.KeyEvent.VK_DOWN
import java.awt.event.KeyEvent.VK_ENTER
import java.awt.event.KeyEvent.VK_ESCAPE
import java.awt.event.KeyEvent.VK_UP
import javax.swing.JTextField

fun getPlistAutocompletionList(
  preventLocalization: Boolean,
  userInput: String,
  values: Collection<PlistLocalizedEntry>,
  usedNames: List<Any>,
): List<PlistAutocompletionSuggest> {
  // Inputs of zero or one character use a plain matcher; longer ones also try a fallback pattern
  // without the last two characters, so "abc" falls back to "*a".
  val matcher = if (userInput.length <= 1) {
    NameUtil.buildMatcher("*$userInput", NameUtil.MatchingCaseSensitivity.NONE)
  }
  else {
    NameUtil.buildMatcherWithFallback("*$userInput", "*${userInput.substring(0, userInput.length - 2)}", NameUtil.MatchingCaseSensitivity.NONE)
  }
  val usedNamesSet = usedNames.toSet()
  // Results are sorted by descending degree, and ties are ordered by name.
  return values
    .map {
      // With a localized string, both texts are joined into one searched string, and the name
      // comes first only when localization is suppressed.
      val stringToSearch =
        if (it.localizedString != null) {
          if (preventLocalization) {
            it.name + "|" + it.localizedString
          }
          else {
            it.localizedString + "|" + it.name
          }
        }
        else it.name
      val fragments = matcher.matchingFragments(stringToSearch)
      // Entries that do not match are not filtered out; they stay in the list with degree 0.
      val degree = if (fragments != null) {
        matcher.matchingDegree(stringToSearch, false)
      }
      else {
        0
      }
      // Names already in usedNames are still offered, only marked grayed.
      val contains = usedNamesSet.contains(it.name)

      PlistAutocompletionSuggest(
        origin = it.name,
        localized = it.localizedString,
        grayed = contains,
        matchingDegree = degree,
        matchFragments = fragments,
      )
    }
    .sortedWith(
      compareBy<PlistAutocompletionSuggest> { -it.matchingDegree }
        .thenComparing { it1, it2 -> compareValues(it1.origin, it2.origin) }
    )
}

class PlistAutocompletionPopup(private val treeTable: PlistTableView) {
  var onCompletionSelected: (PlistAutocompletionSuggest) -> Unit = {}
  var matchSearcher: (PlistNode, String) -> List<PlistAutocompletionSuggest> = { _, _ -> listOf() }
  private var selectedValue: PlistAutocompletionSuggest? = null
  private var autoCompletionList: List<PlistAutocompletionSuggest> = listOf()
  private var lastSearchText: String? = null
  private var myView: JBPopup? = null
  private var myIsShowingAutoCompletionPopup: Boolean = false
  /**
   * Edits reach the popup through this throttle, and its callback refreshes only while the popup
   * is still showing.
   */
  private val typeThrottle = SingleAlarmWithArgument<PlistAutocompletionRequest>(300, treeTable.project) { request ->
    if (isShowing()) {
      showAutoCompletionPopup(request, false, false, false)
    }
  }

  fun isShowing(): Boolean {
    return myIsShowingAutoCompletionPopup
  }

  fun open(node: PlistNode?, editorComponent: JTextField?) {
    if (node == null) return
    if (editorComponent == null) return
    if (isShowing()) return
    showAutoCompletionPopup(
      PlistAutocompletionRequest(node, editorComponent),
      requestFocus = false,
      preselectNext = false,
      preselectLast = false,
    )
  }

  fun close() {
    typeThrottle.cancel()
    lastSearchText = null
    autoCompletionList = listOf()
    myIsShowingAutoCompletionPopup = false
    myView?.cancel()
  }

  fun onTextEdited(node: PlistNode?, editorComponent: JTextField?) {
    if (node == null) return
    if (editorComponent == null) return
    if (!isShowing()) return
    typeThrottle.fire(PlistAutocompletionRequest(node, editorComponent))
  }

  fun tryHandleKey(e: KeyEvent?, node: PlistNode?, editorComponent: JTextField?): Boolean {
    if (node == null) return false
    if (editorComponent == null) return false
    val request = PlistAutocompletionRequest(node, editorComponent)
    // autocompletion shortcut
    if (e?.keyCode == VK_DOWN) {
      // The first Down opens the popup on the first suggestion; once it is showing, preselectNext
      // moves the selection one step down.
      showAutoCompletionPopup(request, requestFocus = true, isShowing(), false)
      return true
    }
    if (!isShowing()) {
      return false
    }
    when (e?.keyCode) {
      VK_ESCAPE -> {
        close()
      }
      VK_UP -> {
        showAutoCompletionPopup(request, requestFocus = true, preselectNext = false, preselectLast = true)
      }
      VK_ENTER -> {
        selectedValue?.let(onCompletionSelected)
        close()
      }
      else -> return false
    }
    return true
  }

  private fun showAutoCompletionPopup(
    value: PlistAutocompletionRequest,
    requestFocus: Boolean,
    preselectNext: Boolean,
    preselectLast: Boolean,
  ) {
    val text = value.textField.text

    // Same text and no navigation means the shown list is current, so nothing is rebuilt.
    if (isShowing() && !preselectNext && !preselectLast && text == lastSearchText) {
      return
    }

    // Only unchanged text keeps the current list; a null here, including a selection no longer in
    // the list, forces a new search.
    selectedValue = if (text == lastSearchText) {
      getNextSelectionInCurrentList(preselectNext, preselectLast)
    }
    else {
      null
    }

    if (selectedValue == null) {
      autoCompletionList = matchSearcher(value.node, text)

      // An empty search result closes the popup instead of showing an empty chooser.
      if (autoCompletionList.isEmpty()) {
        close()
        return
      }

      selectedValue = autoCompletionList.firstOrNull()
    }

    lastSearchText = text

    val oldPopup = myView

    // Every call builds a new popup, even a pure selection move, with the chosen item preselected.
    val popup = JBPopupFactory.getInstance().createPopupChooserBuilder(
      autoCompletionList
    )
      .setRenderer(PlistAutocompletionCellRenderer(treeTable.showRawValues))
      .setMovable(false)
      .setRequestFocus(requestFocus)
      .setAutoselectOnMouseMove(false)
      .setSelectedValue(selectedValue, true)
      .setItemChosenCallback { suggest ->
        onCompletionSelected(suggest)
        myIsShowingAutoCompletionPopup = false
      }
      .setCloseOnEnter(true)
      .setCancelOnClickOutside(true)
      .setCancelCallback {
        myIsShowingAutoCompletionPopup = false
        return@setCancelCallback true
      }
      .createPopup()
      .also { it.showUnderneathOf(value.textField) }

    myView = popup

    // The old popup's cancel callback clears the showing flag, so the flag is set to true again
    // only after that cancel.
    oldPopup?.cancel()
    myIsShowingAutoCompletionPopup = true
  }

  private fun getNextSelectionInCurrentList(preselectNext: Boolean, preselectLast: Boolean): PlistAutocompletionSuggest? {
    // Selection wraps: with [a, b, c], Down from c gives a and Up from a gives c; an index of -1
    // returns null so the caller searches again.
    val index = autoCompletionList.indexOf(selectedValue)
    if (index < 0) return null
    return if (preselectNext) {
      if (autoCompletionList.last() != selectedValue) {
        autoCompletionList[index + 1]
      }
      else {
        autoCompletionList[0]
      }
    }
    else if (preselectLast) {
      if (index == 0) {
        autoCompletionList.last()
      }
      else {
        autoCompletionList[index - 1]
      }
    }
    else {
      selectedValue
    }
  }
}
