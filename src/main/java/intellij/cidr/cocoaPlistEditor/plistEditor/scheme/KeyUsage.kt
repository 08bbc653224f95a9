/*
 * How strongly a schema expects a dictionary key to appear.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

enum class KeyUsage {
  Required,
  Default,
  Optional
}
