/*
 * A dialog that shows one legend image chosen by a drawable resource ID. show packs the ID and any
 * non-empty button labels into a Bundle for CustomDialogFragment.show, and onCreateDialog reads
 * that Bundle back once the base has built the dialog and dialog_graph_legend is set as its
 * content.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import android.widget.ImageView

import jp.co.torsavio.rinnaicontrolapplib.R

class GraphLegendDialogFragment : CustomDialogFragment() {
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		val args = arguments
		setContentView(dialog, R.layout.dialog_graph_legend)
		if (args != null) {
			// Without the key the ImageView keeps whatever the layout gives it.
			if (args.containsKey(ARGMENT_KEY_DIALOG_LEGEND_IMAGE)) {
				val res_id = args.getInt(ARGMENT_KEY_DIALOG_LEGEND_IMAGE)
				dialog.findViewById<ImageView>(R.id.legend_image).setImageResource(res_id)
			}
		}
		return dialog
	}

	fun show(
		manager: FragmentManager,
		tag: String,
		resId: Int,
		posi_button: String?,
		nega_button: String?
	) {
		val args = Bundle()
		args.putInt(ARGMENT_KEY_DIALOG_LEGEND_IMAGE, resId)
		// A null or empty label puts no key in the Bundle at all.
		if (posi_button !== null && posi_button.length > 0) {
			args.putString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL, posi_button)
		}
		if (nega_button !== null && nega_button.length > 0) {
			args.putString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL, nega_button)
		}
		super.show(manager, tag, args)
	}

	companion object {
		val ARGMENT_KEY_DIALOG_LEGEND_IMAGE = "legend_image"
	}
}
