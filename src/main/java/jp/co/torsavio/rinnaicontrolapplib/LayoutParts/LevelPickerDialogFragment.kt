/*
 * A dialog for choosing a level. show copies the current level and maxLevel of a
 * FloorHeatingLevelLayout into the arguments, onCreateDialog clamps them and seeds a
 * LevelValuePicker, and getLevelValue reads the picker's value back.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle

import jp.co.torsavio.rinnaicontrolapplib.R

class LevelPickerDialogFragment: CustomDialogFragment() {
	val GET_FAILED_VALUE = -1
	/**
	 * Returns -1 while the fragment has no dialog.
	 */
	fun getLevelValue(): Int {
		val dialog = dialog
		if (dialog != null) {
			val picker = dialog.findViewById<LevelValuePicker>(R.id.level_picker)
			return picker.levelValue
		}
		return GET_FAILED_VALUE
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		val args = arguments
		setContentView(dialog, R.layout.dialog_value_picker)

		// Arguments must be set, as show does, and a missing key falls back to 1.
		var level = args!!.getInt(ARGMENT_KEY_LEVEL_VALUE, 1)
		var maxLevel = args!!.getInt(ARGMENT_KEY_MAX_LEVEL_VALUE, 1)
		// A max of 0 or 12 becomes 9, and a level of 7 with a max of 5 becomes 5. A level of 0
		// stays 0, and the picker's setter ignores it, so the wheel stays at 1.
		if (maxLevel > 9 || maxLevel <= 0) maxLevel = 9
		if (maxLevel < level) level = maxLevel

		val picker = dialog.findViewById<LevelValuePicker>(R.id.level_picker)
		picker.setMaxLevelValue(maxLevel)
		picker.levelValue = level
		return dialog
	}

	fun show(
		manager: FragmentManager, tag: String, title: String, posiButton: String, negaButton: String,
		layout: FloorHeatingLevelLayout) {
		val args = Bundle()
		val currentLevel = layout.level
		val currentMax = layout.maxLevel
		args.putString(ARGMENT_KEY_DIALOG_HEADER_TITLE, title)
		args.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posiButton)
		args.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, negaButton)
		args.putInt(ARGMENT_KEY_LEVEL_VALUE, currentLevel)
		args.putInt(ARGMENT_KEY_MAX_LEVEL_VALUE, currentMax)
		super.show(manager, tag, args)
	}

	companion object {
		val ARGMENT_KEY_LEVEL_VALUE = "heater_level_value"
		val ARGMENT_KEY_MAX_LEVEL_VALUE = "heater_max_level_value"
	}
}
