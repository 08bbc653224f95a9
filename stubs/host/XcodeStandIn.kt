// Stand-in for Xcode (not the real program): the PlistXcodeActions of an Xcode installed in a
// folder. It is available, its definitions file lies at the path that PlistSchemeManager names
// under that folder, and opening a file prints the file's path.
package host

import com.intellij.openapi.vfs.VirtualFile
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistXcodeActions
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeManager
import java.io.File

class XcodeStandIn(private val xcodeDir: File) : PlistXcodeActions() {
  override fun isOpenFileInXcodeAvailable() = true

  override fun getXcodeSchemeOfSchemesFile() = File(xcodeDir, PlistSchemeManager.xcodeSchemeOfSchemesPath)

  override fun openFileInXcode(file: VirtualFile) = println("[xcode] open ${file.path}")
}
