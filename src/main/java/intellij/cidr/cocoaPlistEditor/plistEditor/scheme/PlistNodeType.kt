/*
 * Describes the kinds of plist value (dictionary, array, boolean, date, data, number, string) and,
 * for each kind, whether it is primitive, the value a new node starts with, how typed text is
 * parsed, how an existing node is turned into this kind, and whether a node already is this kind.
 * getEntryType finds a node's kind by calling fits on each constant in declaration order.
 * getByClassName maps type names, including aliases, to constants. The primitive kinds convert
 * through convertNode and populate. A container gives up its single data child when that child has
 * the right type. A data node of the target type is kept. Anything else goes through a per-kind
 * converter, with a default if that fails.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.xcode.plist.Plist
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.text.SimpleDateFormat

@Suppress("SpellCheckingInspection")
enum class PlistNodeType {
    Dictionary {
        override fun isPrimitive(): Boolean = false

        override val defaultValue: Any? = null

        override fun parseOrNull(text: String): Any? = null

        // A dictionary is returned as the same node. Copies of array items get the keys "item 0",
        // "item 1" and so on. A copy of any other node is wrapped under "New Item".
        override fun populateFrom(oldNode: PlistNode): PlistDictionaryNode = when (oldNode) {
            is PlistDictionaryNode -> oldNode
            is PlistArrayNode -> {
                val plistDictionaryNode = PlistDictionaryNode()
                for (i in 0 until oldNode.childCount) {
                    // The loop index is used for both getChild and the key, so the keys follow the
                    // array's order. Each value is rebuilt from the child's plistData by
                    // convertDataToPlistNode.
                    plistDictionaryNode.tryAdd("item $i", convertDataToPlistNode(oldNode.getChild(i)!!.plistData))
                }
                plistDictionaryNode
            }

            else -> PlistDictionaryNode().also {
                it.tryAdd("New Item", convertDataToPlistNode(oldNode.plistData))
            }
        }

        override fun fits(node: PlistNode): Boolean = node is PlistDictionaryNode
    },
    Array {
        override fun isPrimitive(): Boolean = false

        override val defaultValue: Any? = null

        override fun parseOrNull(text: String): Any? = null

        override fun populateFrom(oldNode: PlistNode): PlistArrayNode = when (oldNode) {
            is PlistArrayNode -> oldNode
            is PlistDictionaryNode -> {
                val plistArrayNode = PlistArrayNode()
                // Keys are dropped and copies of the children keep their iteration order.
                for (subNode in oldNode.plistChildren) {
                    plistArrayNode.tryAdd(convertDataToPlistNode(subNode.plistData))
                }
                plistArrayNode
            }

            else -> PlistArrayNode().also {
                // A leaf node becomes a one-element array that holds a node rebuilt from its data.
                it.tryAdd(convertDataToPlistNode(oldNode.plistData))
            }
        }

        override fun fits(node: PlistNode): Boolean = node is PlistArrayNode
    },
    Boolean {
        override fun isPrimitive(): Boolean = true

        override val defaultValue: Any
            get() = false

        override fun parseOrNull(text: String): kotlin.Boolean {
            // Only "yes", in any case, parses to true. Every other text, including "true", gives
            // false rather than null.
            return text.equals("yes", true)
        }

        override fun populateFrom(oldNode: PlistNode): PlistNode {
            return PlistDataNode(when {
                // A container counts only if it has exactly one child, and that child holds
                // Boolean data. Otherwise the result is false.
                oldNode !is PlistDataNode -> {
                    (convertFromContainerWithOneElement<kotlin.Boolean>(oldNode) ?: false)
                }
                oldNode.plistData is Boolean -> oldNode.plistData
                else -> {
                    // Strings accept "yes" or "true" in any case. Numbers are truncated by toInt
                    // first, so 0.5 becomes 0 and gives false, while 2 gives true.
                    when (val value = oldNode.plistData) {
                        is String -> value.equals("yes", ignoreCase = true) || value.equals("true", ignoreCase = true)
                        is Number -> (value.toInt() != 0)
                        else -> false
                    }
                }
            })
        }

        override fun fits(node: PlistNode): Boolean {
            // For a non-data node the safe call yields null, which equals neither true nor false,
            // so only stored Boolean data fits.
            return (node as? PlistDataNode)?.plistData.let { it == true || it == false }
        }
    },
    Date {
        override fun isPrimitive(): Boolean = true

        // The initializer runs once, when the constant is created, so the default is that fixed
        // moment and not the time of each access.
        @Suppress("SpellCheckingInspection")
        override val defaultValue: java.util.Date = java.util.Date()

        override fun parseOrNull(text: kotlin.String): java.util.Date? {
            return Plist.parseDateOrNull(text)
        }

        override fun populateFrom(oldNode: PlistNode): PlistNode {
            // The fallback Date is created on each call. A string that Plist.parseDateOrNull
            // rejects, or any other non-date value, becomes the current time.
            return convertNode(oldNode, java.util.Date())  {
                when (it) {
                    is java.util.Date -> it
                    is kotlin.String -> Plist.parseDateOrNull(it)
                    else -> null
                }
            }
        }

        override fun fits(node: PlistNode): kotlin.Boolean {
            return (node as? PlistDataNode)?.plistData is java.util.Date
        }
    },
    Data {
        override fun isPrimitive(): kotlin.Boolean = true

        override val defaultValue: kotlin.Any? = null

        override fun parseOrNull(text: kotlin.String): Nothing? = null

        @Suppress("NAME_SHADOWING")
        override fun populateFrom(oldNode: PlistNode): PlistNode =
            convertNode(oldNode, kotlin.byteArrayOf()) {
                return@convertNode when (it) {
                    is kotlin.String -> {
                        // Malformed or unmappable characters are dropped instead of raising an
                        // exception. Non-string values fall back to an empty array.
                        val encoder = kotlin.text.Charsets.UTF_8.newEncoder()
                            .onMalformedInput(CodingErrorAction.IGNORE)
                            .onUnmappableCharacter(CodingErrorAction.IGNORE)
                        val buffer = encoder.encode(CharBuffer.wrap(it, 0, it.length))
                        // The encoder's backing array can be longer than the encoded bytes, so
                        // only the first limit bytes are kept.
                        buffer.array().copyOf(buffer.limit())
                    }
                    else -> null
                }
            }

        override fun fits(node: PlistNode): kotlin.Boolean {
            return (node as? PlistDataNode)?.plistData is kotlin.ByteArray
        }
    },
    Number {
        override fun isPrimitive(): kotlin.Boolean = true

        override val defaultValue: kotlin.Any
            get() = 0

        // Int is tried first, so "42" stays an Int and "4.2" becomes a Double. "3000000000" is too
        // large for Int and becomes a Double. "abc" gives null.
        override fun parseOrNull(text: kotlin.String): kotlin.Any? = text.toIntOrNull() ?: text.toDoubleOrNull()

        override fun populateFrom(oldNode: PlistNode): PlistNode = convertNode<kotlin.Number>(oldNode, 0) {
            return@convertNode when (it) {
                is Boolean -> if (it) 1 else 0
                is kotlin.String -> it.toDoubleOrNull()
                else -> null
            }
        }

        override fun fits(node: PlistNode): kotlin.Boolean {
            // Only boxed or primitive Long, Integer, Double and Float classes fit. Any other
            // numeric class matches none of them.
            val token = (node as? PlistDataNode)?.underlyingDataType ?: return false
            return token in setOf(
                java.lang.Long::class.java,
                java.lang.Integer::class.java,
                java.lang.Double::class.java,
                java.lang.Float::class.java,

                java.lang.Long.TYPE,
                java.lang.Integer.TYPE,
                java.lang.Double.TYPE,
                java.lang.Float.TYPE,
            )
        }
    },
    String {
        override fun isPrimitive(): kotlin.Boolean = true

        override val defaultValue: kotlin.Any
            get() = ""

        override fun parseOrNull(text: kotlin.String): kotlin.String = text

        // Booleans become "YES" or "NO", which Boolean.parseOrNull reads back as true and false.
        // Byte arrays are decoded as UTF-8. Dates and numbers use toString.
        override fun populateFrom(oldNode: PlistNode): PlistNode = convertNode(oldNode, "") {
            return@convertNode when (it) {
                is Boolean -> if (it) "YES" else "NO"
                is ByteArray -> it.toString(kotlin.text.Charsets.UTF_8)
                else -> it.toString()
            }
        }

        override fun fits(node: PlistNode): kotlin.Boolean {
            return (node as? PlistDataNode)?.plistData is kotlin.String
        }
    };

    @Suppress("SpellCheckingInspection")
    val dateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")

    /**
     * Returns the constant's name, for example "Number".
     */
    val presentableName
        @NlsSafe get() = name

    abstract fun isPrimitive(): kotlin.Boolean
    abstract val defaultValue: kotlin.Any?
    abstract fun parseOrNull(text: kotlin.String): kotlin.Any?
    abstract fun populateFrom(oldNode: PlistNode): PlistNode
    abstract fun fits(node: PlistNode): kotlin.Boolean

    companion object {
        /**
         * "Integer" and "Real" both map to Number, and "NSString" maps to String. An unknown name
         * gives null.
         */
        fun getByClassName(className: kotlin.String) = when (className) {
            "Number" -> Number
            "Dictionary" -> Dictionary
            "String" -> String
            "Integer" -> Number
            "Data" -> Data
            "Date" -> Date
            "Real" -> Number
            "Array" -> Array
            "NSString" -> String
            "Boolean" -> Boolean
            else -> null
        }

        /**
         * The type parameter is reified so that the `is T` check inside populate works at runtime.
         * The chosen value is wrapped in a new PlistDataNode.
         */
        inline fun <reified T> convertNode(oldNode: PlistNode, default: T, converter: (kotlin.Any?) -> T?): PlistNode {
            return PlistDataNode(
                populate(oldNode, default, converter) as kotlin.Any
            )
        }

        inline fun <reified T> populate(oldNode: PlistNode, default: T, converter: (kotlin.Any?) -> T?): T =
            when {
                oldNode !is PlistDataNode ->
                    convertFromContainerWithOneElement<T>(oldNode) ?: default
                oldNode.plistData is T -> oldNode.plistData
                else -> {
                    converter(oldNode.plistData) ?: default
                }
            }


        fun getEntryType(node: PlistNode): PlistNodeType {
            // Dictionary and Array are checked before the primitive kinds. If no constant fits, a
            // ClassNotFoundException naming the node's underlying data type is thrown.
            return values().firstOrNull(predicate = { it.fits(node) })
                   ?: throw ClassNotFoundException("${node.underlyingDataType} is not listed in suitableTypes")
        }

        /**
         * With zero or several children, a child that is not a data node, or data of another type,
         * the result is null.
         */
        inline fun <reified T> convertFromContainerWithOneElement(node: PlistNode): T? = when {
            node.childCount != 1 -> null
            else -> (node.getChildAt(0) as? PlistDataNode)?.plistData as? T
        }
    }
}
