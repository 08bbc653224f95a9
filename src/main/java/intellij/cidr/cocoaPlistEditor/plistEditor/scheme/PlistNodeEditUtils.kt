/*
 * Edits a plist node tree under a scheme: renaming keys, changing types, inserting default
 * entries, replacing values, and building nodes from raw plist data. Renames and type changes go
 * through the parent's tryChangeId or tryReplace. The node is then brought in line with the
 * scheme: replaceWithSchemeType forces the one type the scheme allows, and
 * replaceWithSchemeDefaultValue puts in a default built by the two getDefaultNode overloads. Those
 * overloads recurse through array element classes and dictionary keys. Outcomes are
 * PlistNodeEditResults made by the three small helpers, which carry the resulting node, whether
 * anything changed and whether the step succeeded.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.jetbrains.cidr.xcode.plist.Plist
import intellij.cidr.cocoaPlistEditor.plistEditor.PlistEditorBundle

/**
 * Non-null only when the scheme pins the node to exactly one type; getSuitableTypes returns either
 * one type or every type, so null means the node is unconstrained.
 */
internal fun PlistScheme.getOnlySuitableType(node: PlistNode) : PlistNodeType? = getSuitableTypes(this, node).singleOrNull()

/**
 * Failure: nothing changed and the step did not succeed.
 */
private fun failed(node: PlistNode) = PlistNodeEditResults(node, false, false)
/**
 * Success with no edit made.
 */
private fun notChanged(node: PlistNode) = PlistNodeEditResults(node, false, true)
private fun changed(node: PlistNode) = PlistNodeEditResults(node, true, true)

/**
 * Only entries of a dictionary can be renamed; after the key changes, the node's type and then its
 * value are aligned with what the scheme defines for the new key.
 */
internal fun changeNodeName(scheme: PlistScheme, node: PlistNode, newKey: String): PlistNodeEditResults {
    val parent = node.plistParent as? PlistDictionaryNode ?: return failed(node)
    if (!parent.tryChangeId(node, newKey)) return failed(node)
    if (scheme.isEmpty) return changed(node)

    // The type is fixed first so that the default-value step replaces the node that now sits in
    // the tree.
    val typeSyncResults = replaceWithSchemeType(scheme, node)
    if (!typeSyncResults.opResults) return typeSyncResults

    val valSyncResults = replaceWithSchemeDefaultValue(scheme, typeSyncResults.node)
    // The key already changed, so this reports a change even if no default was applied; success
    // follows the default-value step.
    return PlistNodeEditResults(valSyncResults.node, true, valSyncResults.opResults)
}

internal fun changeNodeType(scheme: PlistScheme, node: PlistNode, type: PlistNodeType) : PlistNodeEditResults {
    if (!scheme.isEmpty) {
        val onlyType = scheme.getOnlySuitableType(node)
        // A type that conflicts with the scheme's single allowed type is refused before anything
        // is touched.
        if (onlyType != null && onlyType != type)
            return failed(node)
    }

    val parent = node.plistParent ?: return failed(node)
    val newNode = type.populateFrom(node)
    // If conversion yields equal data, the tree is left as it is.
    if (node.plistData == newNode.plistData) return notChanged(node)
    if (!parent.tryReplace(node, newNode)) return failed(node)
    // A scheme default for the new type wins when it changed something; otherwise the type change
    // alone is reported, even if the default step failed.
    val schemeReplaceResults = replaceWithSchemeDefaultValue(scheme, newNode)
    return if (schemeReplaceResults.somethingChanged)
        schemeReplaceResults
    else
        changed(newNode)
}

internal fun getSuitableTypes(scheme: PlistScheme, node: PlistNode): Array<PlistNodeType> {
    val allValues = PlistNodeType.values()
    // Either lookup failing leaves every type allowed.
    val finalDefinitionName = scheme.getFinalDefinitionName(node.plistPath) ?: return allValues
    val byClassName = PlistNodeType.getByClassName(finalDefinitionName) ?: return allValues
    return arrayOf(byClassName)
}

internal fun insertNodeAfterSelected(scheme: PlistScheme, rootNode: PlistNode, selectedNode: PlistNode?) : PlistNode? {
    val position = getNodeWhereToAdd(rootNode, selectedNode) ?: return null
    val newNode = insertDefaultNodeTo(scheme, position.parent) ?: return null
    if (position.position != null) {
        // insertDefaultNodeTo appends, so the node is moved afterwards to sit right after the
        // selected leaf; the move result is ignored.
        position.parent.tryMove(newNode, position.position)
    }
    return newNode
}

/**
 * Builds the child from the scheme definition at the parent's path, falling back to an
 * empty-string data node whenever the scheme offers nothing usable or the typed add is rejected.
 */
internal fun insertDefaultNodeTo(scheme: PlistScheme, parent: PlistNode) : PlistNode? {
    val primitiveDefaultNode = PlistDataNode("")
    val elementDefinition = scheme.getDefinition(parent.plistPath, true) as? PlistEntryClass
    if (elementDefinition == null) {
        return if (parent.tryAdd(primitiveDefaultNode)) primitiveDefaultNode else null
    }
    if (parent is PlistArrayNode) {
        if (elementDefinition.arrayElementClass != null) {
            val defaultNode = getDefaultNode(scheme, elementDefinition.arrayElementClass)
            if (defaultNode != null && parent.tryAdd(defaultNode)) {
                return defaultNode
            }
        }
    }
    else if (!elementDefinition.dictionaryKeys.isNullOrEmpty() && parent is PlistDictionaryNode) {
        // Keys already present are excluded so the new entry never duplicates one.
        val usedNames = parent.plistChildren.mapNotNullTo(HashSet()) { it.id as? String }
        // Among unused keys, the one with the lowest use value is picked; ties keep list order.
        val className = elementDefinition.dictionaryKeys
            .filter { it.name !in usedNames }
            .minByOrNull { it.use }
        if (className != null) {
            val defaultValue = getDefaultNode(scheme, className.className)
            if (defaultValue != null && parent.tryAdd(className.name, defaultValue)) {
                return defaultValue
            }
        }
    }
    return if (parent.tryAdd(primitiveDefaultNode)) primitiveDefaultNode else null
}

/**
 * Leaves the node alone when the scheme allows any type or the node already fits the single
 * allowed type; otherwise it is converted and swapped in.
 */
private fun replaceWithSchemeType(scheme: PlistScheme, node: PlistNode) : PlistNodeEditResults {
    val parent = node.plistParent as? PlistDictionaryNode ?: return failed(node)
    val onlySuitableType = scheme.getOnlySuitableType(node)
    if (onlySuitableType == null) {
        return notChanged(node)
    }
    else if (onlySuitableType.fits(node)) {
        return notChanged(node)
    }
    else {
        val newNode = onlySuitableType.populateFrom(node)
        return if (!parent.tryReplace(node, newNode)) failed(node) else changed(newNode)
    }
}

/**
 * Replaces the node with the scheme default whenever one can be built for its path, regardless of
 * its current value.
 */
private fun replaceWithSchemeDefaultValue(scheme: PlistScheme, currentNode: PlistNode) : PlistNodeEditResults {
    val parent = currentNode.plistParent ?: return failed(currentNode)
    val pec = scheme.getDefinition(currentNode.plistPath, true) as? PlistEntryClass
    if (pec == null) {
        return notChanged(currentNode)
    }

    val defaultNode = getDefaultNode(scheme, pec)
    if (defaultNode == null) {
        return notChanged(currentNode)
    }
    return if (parent.tryReplace(currentNode, defaultNode)) changed(defaultNode) else failed(currentNode)
}

private fun getDefaultNode(scheme: PlistScheme, className: String) : PlistNode? {
    val entryType = PlistNodeType.getByClassName(className)
    val defaultValue = entryType?.defaultValue
    // Primitive types that carry their own default become a data node directly; anything else is
    // expanded from the named scheme definition.
    if (entryType != null && defaultValue != null && entryType.isPrimitive())
        return PlistDataNode(defaultValue)

    val definition = scheme.getDefinition(className)
    return if (definition != null) getDefaultNode(scheme, definition) else null
}

/**
 * Tried in order: explicit default, a one-element array, a dictionary of required keys; otherwise
 * null.
 */
private fun getDefaultNode(scheme: PlistScheme, elementDefinition: PlistEntryClass) : PlistNode? {
    if (elementDefinition.defaultValue != null) {
        val defaultValue = if (elementDefinition.defaultValue !is String) {
            elementDefinition.defaultValue
        }
        else {
            // String defaults are parsed by the class's type and kept as the raw string when
            // parsing fails or the class maps to no type.
            PlistNodeType.getByClassName(elementDefinition.className)?.parseOrNull(elementDefinition.defaultValue) ?: elementDefinition.defaultValue
        }
        return PlistDataNode(defaultValue)
    }
    else if (elementDefinition.arrayElementClass != null) {
        val element = getDefaultNode(scheme, elementDefinition.arrayElementClass) ?: return null
        val node = PlistArrayNode()
        node.tryAdd(element)
        return node
    }
    else if (elementDefinition.dictionaryKeys != null) {
        val dictionary = PlistDictionaryNode()
        for (field in elementDefinition.dictionaryKeys) {
            // Optional keys are skipped, as are required keys with no buildable default, but any
            // add the dictionary rejects voids the whole default.
            if (field.use != KeyUsage.Optional) {
                val defaultNode = getDefaultNode(scheme, field.className) ?: continue
                if (!dictionary.tryAdd(field.name, defaultNode)) return null
            }
        }
        return dictionary
    }
    else {
        return null
    }
}

/**
 * No selection appends to the root, a selected container receives the child at its end, and a
 * selected leaf places it after itself, e.g. a leaf at index 2 gives parent position 3.
 */
private fun getNodeWhereToAdd(root: PlistNode, selectedNode: PlistNode?): PlistNodePosition? {
    if (selectedNode == null) {
        return if (root.allowsChildren) PlistNodePosition(root, null) else null
    }
    if (selectedNode.allowsChildren) {
        return PlistNodePosition(selectedNode, null)
    }
    val parent = selectedNode.plistParent
    return if (parent != null && parent.allowsChildren)
        PlistNodePosition(parent, selectedNode.index + 1)
    else
        null
}

/**
 * Detached nodes report -1.
 */
internal val PlistNode.index get() = plistParent?.getIndex(this) ?: -1

internal fun PlistNode.getKeyText(plistScheme: PlistScheme, preventLocalization: Boolean): String? {
    // A localized key is used when a scheme exists and localization is allowed; otherwise the raw
    // id is shown.
    if (!plistScheme.isEmpty && !preventLocalization) {
        val localizedString = plistScheme.getLocalizedKey(plistPath)
        if (localizedString != null) return localizedString
    }
    val keyInParent = id
    // Integer ids are array positions, shown through the bundle's item message.
    if (keyInParent is Int) return PlistEditorBundle.message("item.0", keyInParent)
    if (keyInParent is String) return keyInParent
    return keyInParent?.toString()
}

internal fun PlistNode.getValueText(plistScheme: PlistScheme, useRawValues: Boolean) : String? {
    // Only String data has display text; other data yields null.
    val value = plistData as? String ?: return null
    return if (plistScheme.type == PlistSchemeType.EmptyScheme || useRawValues)
            value
        else
            plistScheme.getLocalizedValue(plistPath, value) ?: value
}

internal fun PlistNode.getChildAtPath(keyPath: List<Any>) : PlistNode? {
    var node = this
    for (key in keyPath) {
        // Stops with null at the first key that has no child.
        node = node.getChild(key) ?: return null
    }
    return node
}

internal fun PlistNode.tryMoveUp(child: PlistNode) = tryMove(child, child.index - 1)

internal fun PlistNode.tryMoveDown(child: PlistNode) = tryMove(child, child.index + 1)

/**
 * Recursively turns a Plist into a dictionary node, a List into an array node and anything else
 * into a data leaf; results of tryAdd are ignored.
 */
internal fun convertDataToPlistNode(data: Any): PlistNode = when (data) {
    is Plist -> {
        val dictionary = PlistDictionaryNode()
        data.forEach { key: String, value: Any? ->
            dictionary.tryAdd(key, convertDataToPlistNode(value!!))
        }
        dictionary
    }
    is List<*> -> {
        val array = PlistArrayNode()
        data.forEach {
            array.tryAdd(convertDataToPlistNode(it!!))
        }
        array
    }
    else -> PlistDataNode(data)
}

/**
 * Returns the new node, or null when the value is null, unchanged, the node is detached, or the
 * parent rejects the replacement.
 */
internal fun PlistNode.tryReplaceValue(value: Any?, scheme: PlistScheme, useRawValues: Boolean): PlistNode? {
    if (value == null) return null
    val nonLocalizedValue = when {
        useRawValues -> value
        value is String -> {
            // Displayed localized strings are mapped back to the stored value; unknown strings are
            // stored as typed.
            scheme.getOriginValueByLocalizedValue(plistPath, value) ?: value
        }
        else -> value
    }
    if (plistData == nonLocalizedValue) return null // unchanged
    val parent = plistParent ?: return null
    val newNode = PlistDataNode(nonLocalizedValue)
    return if (parent.tryReplace(this, newNode)) newNode else null
}
