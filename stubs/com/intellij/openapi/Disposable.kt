// Stand-in for the host IDE's Disposable (not the real platform).
package com.intellij.openapi

interface Disposable {
  fun dispose()
}
