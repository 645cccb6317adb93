// Part of the chat server replacement (ChatServer.kt): reads a multipart/form-data body.
package server.chat

object Multipart {
    class Part(val fileName: String?, val contentType: String?, val bytes: ByteArray) {
        fun text() = String(bytes, Charsets.UTF_8)
    }

    /** The parts of [body] by form field name. */
    fun parse(body: ByteArray, boundary: String): Map<String, Part> {
        val parts = mutableMapOf<String, Part>()
        if (boundary.isEmpty()) return parts
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headerStart = start + delimiter.size + 2
            val next = indexOf(body, delimiter, headerStart)
            if (next < 0 || headerStart > body.size) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            if (headerEnd in 0 until next) {
                val headers = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8).split("\r\n")
                val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                // The content ends with the CRLF before the next delimiter.
                if (name != null) parts[name] = Part(fileName, type, body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, next - 2)))
            }
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        var i = from
        while (i <= data.size - pattern.size) {
            var j = 0
            while (j < pattern.size && data[i + j] == pattern[j]) j++
            if (j == pattern.size) return i
            i++
        }
        return -1
    }
}
