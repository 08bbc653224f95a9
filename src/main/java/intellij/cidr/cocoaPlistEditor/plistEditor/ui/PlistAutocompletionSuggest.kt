/*
 * One ranked suggestion: its name, optional localized text, used-name flag, score and matched
 * ranges.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.util.TextRange

class PlistAutocompletionSuggest(
  val origin: String,
  val localized: String?,
  val grayed: Boolean,
  val matchingDegree: Int,
  val matchFragments: List<TextRange>?,
)
