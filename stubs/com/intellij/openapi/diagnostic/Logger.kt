// Stand-in for the host IDE's Logger (not the real platform): warnings go to standard error.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val category: String) {
  fun warn(message: String) = System.err.println("WARN [$category] $message")

  companion object {
    @JvmStatic
    fun getInstance(cls: Class<*>) = Logger(cls.name)
  }
}
