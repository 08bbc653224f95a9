// Stand-in for the host IDE's small utilities (not the real platform).
package com.intellij.openapi.util

annotation class NlsSafe

object NlsContexts {
  annotation class DialogMessage
}

class TextRange(val startOffset: Int, val endOffset: Int)

/** Base of the file editor; no user data is kept by this stand-in, as none is asked for. */
open class UserDataHolderBase
