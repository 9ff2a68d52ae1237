/*
 * Pairs a Long standardData with a Double unitData; both start at zero.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNUseStandardObject {
    var standardData: Long = 0
    var unitData: Double = 0.0
}
