/*
 * Builds one SchemeOfPlistSchemes when the service is first created and returns that same object
 * afterwards. The constructor tries three sources in order: the definitions file reported by
 * PlistXcodeActions, then the copy bundled as a class-path resource, then the empty scheme set.
 * The last step means construction still gives a usable result when both reads fail.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.cidr.xcode.InvalidSpecException
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistXcodeActions
import java.io.File
import java.io.IOException
import java.io.InputStream

@Service
class PlistSchemeManager {
  private val schemeOfPlistSchemes: SchemeOfPlistSchemes

  init {
    var schemes = tryReadSchemeOfSchemes(xcodeSchemeOfSchemesFile)
    if (schemes == null) {
      schemes = tryReadSchemeOfSchemes(readBuiltInSchemeOfSchemes())
      if (schemes == null) {
        schemes = SchemeOfPlistSchemes.empty
      }
    }
    schemeOfPlistSchemes = schemes
  }

  /**
   * Null means "try the next source": a null stream, an IOException or an InvalidSpecException all
   * give null, and the two failures log a warning; other exceptions are not caught.
   */
  private fun tryReadSchemeOfSchemes(stream: InputStream?): SchemeOfPlistSchemes? {
    if (stream == null) {
      return null
    }
    try {
      return SchemeOfPlistSchemes.readFrom(stream)
    }
    catch (ex: IOException) {
      LOG.warn("Cannot read scheme stream: $ex")
    }
    catch (ex: InvalidSpecException) {
      LOG.warn("Invalid scheme stream: $ex")
    }
    return null
  }

  private fun tryReadSchemeOfSchemes(file: File?): SchemeOfPlistSchemes? {
    if (file == null) {
      return null
    }
    try {
      return SchemeOfPlistSchemes.readFrom(file)
    }
    catch (ex: IOException) {
      LOG.warn("Cannot read scheme file $file: $ex")
    }
    catch (ex: InvalidSpecException) {
      LOG.warn("Invalid scheme file $file: $ex")
    }
    return null
  }

  /**
   * This property has no backing field, so it asks the PlistXcodeActions service on every read;
   * for the same reason init can use it even though it is declared later.
   */
  private val xcodeSchemeOfSchemesFile: File?
    get() = service<PlistXcodeActions>().getXcodeSchemeOfSchemesFile()

  private fun readBuiltInSchemeOfSchemes(): InputStream? {
    val res = PlistSchemeManager::class.java.getResourceAsStream(builtInSchemeOfSchemesResourcePath)
    if (res == null)
      LOG.warn("Plist Scheme resource cannot be read from '$builtInSchemeOfSchemesResourcePath'")
    return res
  }

  fun getSchemeOfPlistSchemes(): SchemeOfPlistSchemes {
    return schemeOfPlistSchemes
  }

  companion object {
    private val LOG = Logger.getInstance(PlistSchemeManager::class.java)

    // resources
    const val builtInSchemeOfSchemesResourcePath = "/plistSchemes/DVTCorePlistStructDefs.xcplugindata"
    const val xcodeSchemeOfSchemesPath =
      "../PlugIns/DVTCorePlistStructDefs.dvtplugin/Contents/Resources/DVTCorePlistStructDefs.xcplugindata"

    val instance: PlistSchemeManager get() = service()
  }
}
