/*
 * Holds one device's row, instance, class and status fields, and its one method turns them into a
 * display name, falling back to the class name plus sequence number when no name is set.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

import java.util.Locale

class ENLDeviceObject {
    var rowId: Int = 0
    var insId: Int = 0
    var insCode: Int = 0
    var nodeInsId: Int = 0
    var classIdx: Int = 0
    var className: String? = null
    var groupId: Int = 0
    var classId: Int = 0
    var sequentialNum: Int = 0
    var isPower: Boolean? = null
    var name: String? = null
    var status: String? = null
    var propertyIdx: Int = 0
    var statusValue: ByteArray? = null
    var statusAccessRule: Int = 0

    /**
     * A null or empty name gives className followed by sequentialNum, e.g. "Heater" and 3 give
     * "Heater3"; a null className formats as "null".
     */
    fun getDisplayName(): String {
        val name: String? = this.name
        if (name == null || name.length == 0) {
            return String.format(Locale.JAPAN, "%s%d", className, sequentialNum)
        }
        return name
    }
}
