// Stand-in for the host IDE's name matcher (not the real platform): a plain matcher. A pattern
// "*text" finds text anywhere in a name, "text" only at its start; a fallback pattern is tried
// when the first one fails, and a match of it ranks lower.
package com.intellij.psi.codeStyle

import com.intellij.openapi.util.TextRange

object NameUtil {
  enum class MatchingCaseSensitivity { NONE, FIRST_LETTER, ALL }

  @JvmStatic
  fun buildMatcher(pattern: String, sensitivity: MatchingCaseSensitivity) = MinusculeMatcher(listOf(pattern), sensitivity)

  @JvmStatic
  fun buildMatcherWithFallback(pattern: String, fallbackPattern: String, sensitivity: MatchingCaseSensitivity) =
    MinusculeMatcher(listOf(pattern, fallbackPattern), sensitivity)
}

class MinusculeMatcher internal constructor(private val patterns: List<String>,
                                            private val sensitivity: NameUtil.MatchingCaseSensitivity) {
  /** The matched part of the name, or null when no pattern matches. */
  fun matchingFragments(name: String): List<TextRange>? = patterns.firstNotNullOfOrNull { match(it, name) }?.let { listOf(it) }

  /** Higher for the first pattern, a longer match and an earlier start; 0 when nothing matches. */
  fun matchingDegree(name: String, valueStartCaseMatch: Boolean): Int {
    for ((index, pattern) in patterns.withIndex()) {
      val range = match(pattern, name) ?: continue
      return maxOf(1, (patterns.size - index) * 1000 + (range.endOffset - range.startOffset) * 10 - range.startOffset)
    }
    return 0
  }

  private fun match(pattern: String, name: String): TextRange? {
    val anywhere = pattern.startsWith("*")
    val text = pattern.removePrefix("*")
    val ignoreCase = sensitivity == NameUtil.MatchingCaseSensitivity.NONE
    val start = if (anywhere) name.indexOf(text, ignoreCase = ignoreCase) else if (name.startsWith(text, ignoreCase)) 0 else -1
    return if (start < 0) null else TextRange(start, start + text.length)
  }
}
