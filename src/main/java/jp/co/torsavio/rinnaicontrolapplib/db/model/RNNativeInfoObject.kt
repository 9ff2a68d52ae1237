/*
 * Small record of an id, number, ex flag and name, which can be built with no fields set, with id
 * and no only, or with all four.
 */
package jp.co.torsavio.rinnaicontrolapplib.db.model

class RNNativeInfoObject {
    var id: Int = 0
    var no: Int = 0
    var ex: Boolean = false
    var name: String = ""

    constructor() {}

    /**
     * Leaves ex and name at their field defaults.
     */
    constructor(id: Int, no: Int) {
        this.id = id
        this.no = no
    }

    constructor(id: Int, no: Int, ex: Boolean, name: String) {
        this.id = id
        this.no = no
        this.ex = ex
        this.name = name
    }
}
