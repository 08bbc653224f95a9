/*
 * Default Xcode integration: opening in Xcode is reported unavailable, no schemes-file scheme is
 * found, and opening throws OperationNotSupportedException.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.vfs.VirtualFile

import java.io.File

import javax.naming.OperationNotSupportedException

open class PlistXcodeActions {
  open fun isOpenFileInXcodeAvailable() = false
  open fun getXcodeSchemeOfSchemesFile(): File? = null
  open fun openFileInXcode(file: VirtualFile): Unit = throw OperationNotSupportedException()
}
