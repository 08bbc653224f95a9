/*
 * Defines the feature-usage counter group for the plist editor and its events, each built from
 * reusable typed fields such as scheme type, raw-values mode and edit count. Callers log an event
 * by calling its log method with values in the order the fields were registered, as the Xcode
 * action does with openInXcode. A nullable extension maps a node to the coarse category reported
 * by the node-related events.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistDictionaryNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeType

object PlistStatistic : CounterUsagesCollector() {

  override fun getGroup() : EventLogGroup {
    return GROUP
  }

  /**
   * Used only by schemeChanged, where it is paired with schemeTypeField to record both the
   * previous scheme and the new one.
   */
  private val oldSchemeTypeField = EnumEventField("oldSchemeType", PlistSchemeType::class.java, { it.name })
  private val schemeTypeField = EnumEventField("schemeType", PlistSchemeType::class.java, { it.name })
  private val rawValuesModeField = BooleanEventField("rawValuesShowed")
  private val editActionsCounterField = IntEventField("editActionsCounter")
  private val nodeTypeField = EnumEventField("nodeType", PlistNodeType::class.java, { it.name })
  private val nodeParent = EnumEventField("nodeParent", PlistNodeStatisticType::class.java, { it.name })

  @JvmField
  val GROUP = EventLogGroup("plist", 2)

  @JvmField
  val itemRemoved = GROUP.registerEvent("item.removed", schemeTypeField, rawValuesModeField, nodeParent)

  @JvmField
  val itemAdded = GROUP.registerEvent("item.added", schemeTypeField, rawValuesModeField, nodeParent)

  @JvmField
  val showRawValuesModeChanged = GROUP.registerEvent("showRawValuesChanged", rawValuesModeField)

  @JvmField
  val typeChanged = GROUP.registerEvent("item.typeEdited", schemeTypeField, nodeTypeField, nodeParent)

  @JvmField
  val edited = GROUP.registerEvent("edit", schemeTypeField, rawValuesModeField, editActionsCounterField)

  @JvmField
  val openInXcode = GROUP.registerEvent("openInXcode", schemeTypeField, rawValuesModeField, editActionsCounterField)

  @JvmField
  val schemeChanged = GROUP.registerEvent("schemeChanged", oldSchemeTypeField, schemeTypeField)

}

/**
 * Order matters: a dictionary or array with no parent is reported as Root, not as Dictionary or
 * Array; null and every other node type fall back to Other.
 */
fun PlistNode?.getFusCategory(): PlistNodeStatisticType = when {
  this == null -> PlistNodeStatisticType.Other
  this.parent == null -> PlistNodeStatisticType.Root
  this is PlistArrayNode -> PlistNodeStatisticType.Array
  this is PlistDictionaryNode -> PlistNodeStatisticType.Dictionary
  else -> PlistNodeStatisticType.Other
}
