/*
 * Describes device configurations as bit masks and reads fields from raw property bytes. Each
 * feature flag holds its own bit, so every type constant is an OR of flags and can be tested with
 * a bitwise and. DeviceTypes lists the twelve supported combinations. The identification check
 * finds the property with epc 0x83, requires it to be 17 bytes long and compares its first 11
 * bytes with a fixed prefix, while getProductCode cuts 6-byte codes out of a byte array.
 */
package jp.co.torsavio.rinnaicontrolapplib.manager

import jp.co.torsavio.rinnaicontrolapplib.db.model.ENLDevicePropertyObject

object RNDevice {
    val DeviceTypeUnknown = 0x0000
    val DeviceFeatureHybrid = 0x0001
    val DeviceFeatureWaterHeater = 0x0002
    val DeviceFeatureElectricMeter = 0x0004
    val DeviceFeatureGasMeter = 0x0008
    val DeviceFeatureWaterMeter = 0x0010
    /**
     * Combines the three meter bits: 0x0004 or 0x0008 or 0x0010 gives 0x001C.
     */
    val DeviceFeatureAllMeter = DeviceFeatureElectricMeter or
            DeviceFeatureGasMeter or
            DeviceFeatureWaterMeter
    val DeviceFeatureSolarPanel = 0x0020

    /**
     * Worked value: 0x0001 or 0x001C or 0x0020 gives 0x003D.
     */
    val DeviceTypeHybrid_All = (DeviceFeatureHybrid or DeviceFeatureAllMeter or DeviceFeatureSolarPanel)
    val DeviceTypeHybrid_All_NonSolar = (DeviceFeatureHybrid or DeviceFeatureAllMeter)

    val DeviceTypeHybrid_EG = (DeviceFeatureHybrid or DeviceFeatureElectricMeter or DeviceFeatureGasMeter or DeviceFeatureSolarPanel)
    val DeviceTypeHybrid_EG_NonSolar = (DeviceFeatureHybrid or DeviceFeatureElectricMeter or DeviceFeatureGasMeter)

    val DeviceTypeHybrid_E = (DeviceFeatureHybrid or DeviceFeatureElectricMeter or DeviceFeatureSolarPanel)
    val DeviceTypeHybrid_E_NonSolar = (DeviceFeatureHybrid or DeviceFeatureElectricMeter)

    val DeviceTypeHybrid_NonMeter = (DeviceFeatureHybrid or DeviceFeatureSolarPanel)
    val DeviceTypeHybrid_NonMeter_NonSolar = (DeviceFeatureHybrid)

    val DeviceTypeWaterHeater_All = (DeviceFeatureWaterHeater or DeviceFeatureAllMeter)

    val DeviceTypeWaterHeater_EG = (DeviceFeatureWaterHeater or DeviceFeatureElectricMeter or DeviceFeatureGasMeter)

    val DeviceTypeWaterHeater_E = (DeviceFeatureWaterHeater or DeviceFeatureElectricMeter)

    val DeviceTypeWaterHeater_NonMeter = DeviceFeatureWaterHeater


    /**
     * DeviceTypeUnknown (0) is not among these twelve entries.
     */
    val DeviceTypes = intArrayOf(
        DeviceTypeHybrid_All,
        DeviceTypeHybrid_All_NonSolar,

        DeviceTypeHybrid_EG,
        DeviceTypeHybrid_EG_NonSolar,

        DeviceTypeHybrid_E,
        DeviceTypeHybrid_E_NonSolar,

        DeviceTypeHybrid_NonMeter,
        DeviceTypeHybrid_NonMeter_NonSolar,

        DeviceTypeWaterHeater_All,
        DeviceTypeWaterHeater_EG,
        DeviceTypeWaterHeater_E,
        DeviceTypeWaterHeater_NonMeter
    )

    fun isTorsavioDevice(properties: ArrayList<ENLDevicePropertyObject>): Boolean {
        var manufacturerProperty: ENLDevicePropertyObject? = null

        // Only the first property with epc 0x83 is used, and any later duplicates are ignored.
        for (property in properties) {
            if (property.epc == 0x83) {
                manufacturerProperty = property
                break
            }
        }

        if (manufacturerProperty == null) {
            return false
        }

        // Any length other than 17 rejects the device; bytes 11 to 16 are never compared.
        if (manufacturerProperty.byteValue!!.size != 17) {
            return false
        }

        // The first 11 bytes must match the Torsavio identification prefix exactly
        val TORSAVIO_CODE = byteArrayOf(0xFE.toByte(), 0x00, 0x00, 0x59, 0x01, 0x70, 0x50, 0x00, 0x00, 0x00, 0x00)

        for (i in 0 until 11) {
            val manufacturerCode = manufacturerProperty.byteValue!![i]
            if (manufacturerCode != TORSAVIO_CODE[i]) {
                return false
            }
        }

        return true
    }

    /**
     * count picks a 6-byte slot starting at count * 6, so count 2 reads bytes 12 to 17. The array
     * must hold at least startIndex + 6 bytes, or indexing throws. A slot of all zero bytes
     * returns an empty string; otherwise, for example, "AB1234" becomes "AB-1234".
     */
    fun getProductCode(bytes: ByteArray, count: Int) : String {
        var productCode = ""
        var isProduct = false

        val startIndex = count * 6

        for (i in 0 until 6) {
            if (bytes[startIndex + i] != 0x00.toByte()) {
                isProduct = true
                break
            }
        }

        if (isProduct) {
            // Decodes with the platform default charset; the hyphen is inserted after the first
            // two characters.
            val product = String(bytes, startIndex, 6)
            if (product.length == 6) {
                productCode = "${product.substring(0, 2)}-${product.substring(2)}"
            }
        }

        return productCode
    }
}
