/*
 * Stand-ins for kotlin.io and kotlin.text internals that the files provider calls (renamed library
 * code): a path split into its root and segments, normalizing it, and small string helpers.
 */
package unnamed

import java.io.File

class PathParts(@JvmField val root: File, @JvmField val segments: List<File>)

object PathParser {
    @JvmStatic
    fun parse(file: File): PathParts {
        val path = file.path
        val rootLength = if (path.startsWith(File.separator)) 1 else 0
        val rest = path.substring(rootLength)
        val segments = if (rest.isEmpty()) emptyList() else rest.split(File.separatorChar).map { File(it) }
        return PathParts(File(path.substring(0, rootLength)), segments)
    }
}

object FileOps {
    /** Drops "." segments and lets each ".." remove the segment before it, when there is one to remove. */
    @JvmStatic
    fun normalize(parts: PathParts): PathParts {
        val segments = ArrayList<File>(parts.segments.size)
        for (segment in parts.segments) {
            when (segment.name) {
                "." -> {}
                ".." -> if (segments.isNotEmpty() && segments.last().name != "..") segments.removeAt(segments.size - 1) else segments.add(segment)
                else -> segments.add(segment)
            }
        }
        return PathParts(parts.root, segments)
    }
}

object ListHelpers {
    @JvmStatic
    fun dropFirst(count: Int, list: List<*>): List<*> = list.drop(count)

    @JvmStatic
    fun joinTo(list: List<*>, builder: StringBuilder, separator: String) {
        list.joinTo(builder, separator)
    }
}

object StringHelpers {
    @JvmStatic
    fun lastDotIndex(text: String): Int = text.lastIndexOf('.')

    @JvmStatic
    fun containsChar(text: String, char: Char): Boolean = text.indexOf(char) >= 0
}
