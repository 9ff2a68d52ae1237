package jp.co.torsavio.rinnaicontrolapplib.db.model

import java.util.Locale

class ENLNodeObject {
    var nodeInsId: Int = 0
    var domainId: ByteArray? = null

    // Dotted IPv4 address built from the first four bytes of the domain id
    fun getHost(): String {
        val domainId = this.domainId ?: return ""
        // A null id or one of 17 or more bytes gives an empty string.
        if (domainId.size >= 17) {
            return ""
        }
        // Masking with 0xFF turns signed bytes into 0–255, so byte -64 prints as 192.
        return String.format(
            Locale.JAPAN,
            "%d.%d.%d.%d",
            domainId[0].toInt() and 0xFF, domainId[1].toInt() and 0xFF,
            domainId[2].toInt() and 0xFF, domainId[3].toInt() and 0xFF
        )
    }
}
