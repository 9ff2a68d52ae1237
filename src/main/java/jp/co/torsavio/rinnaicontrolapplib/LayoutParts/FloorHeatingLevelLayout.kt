/*
 * A RelativeLayout that inflates parts_floorheating_level into itself and shows a level from 0 to
 * 9 by swapping the background drawable of its memory_view child. setLevelImage records the number
 * in level, maps it through LevelType and picks one of ten drawables.
 * LevelPickerDialogFragment.show reads level and maxLevel from this view, and maxLevel is a plain
 * field that callers set.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import jp.co.torsavio.rinnaicontrolapplib.R

class FloorHeatingLevelLayout : RelativeLayout {
	private var mLevelView: View? = null
	private var mClickListener: OnClickListener? = null
	var level = 0
		private set
	var maxLevel = 0

	/**
	 * Maps the ints 0 to 9 to constants, and getLevel scans them in order, returning null for any
	 * other number.
	 */
	private enum class LevelType(val value: Int) {
		zero(0),
		one(1),
		two(2),
		three(3),
		four(4),
		five(5),
		six(6),
		seven(7),
		eight(8),
		nine(9);

		companion object {
			fun getLevel(ltype: Int): LevelType? {
				for (type in LevelType.values()) {
					if (type.value == ltype) {
						return type
					}
				}
				return null
			}
		}

	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
		:super(context, attrs, defStyleAttr) {
		initialize(context)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		initialize(context)
	}

	constructor(context: Context) : super(context) {
		initialize(context)
	}

	/**
	 * All three constructors call this, and inflating with this as root attaches the layout's
	 * children here.
	 */
	private fun initialize(context: Context) {
		val inflater = LayoutInflater.from(context)
		val view = inflater.inflate(R.layout.parts_floorheating_level, this)
		mLevelView = view.findViewById(R.id.memory_view)
		isClickable = true
	}

	fun setLevelImage(nlevel: Int) {
		// level is stored before it is checked, so setLevelImage(12) leaves level at 12 but keeps
		// the previous image, because getLevel returns null and the when is skipped.
		level = nlevel
		val levelType = LevelType.getLevel(level)
		if (levelType !== null) {
			when (levelType) {
				LevelType.zero -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_0)
				LevelType.one -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_1)
				LevelType.two -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_2)
				LevelType.three -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_3)
				LevelType.four -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_4)
				LevelType.five -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_5)
				LevelType.six -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_6)
				LevelType.seven -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_7)
				LevelType.eight -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_8)
				LevelType.nine -> mLevelView!!.setBackgroundResource(R.drawable.img_floor_memory_9)
			}
		}
	}
}
