/*
 * Provides an abstract base for dialogs that share one frame layout with a header, a body area and
 * up to two buttons. A caller passes a Bundle through show(), and onCreateDialog later reads it to
 * fill the title, width and button labels. Subclasses then put their own view into the body with
 * setContentView. Button clicks and cancellation are forwarded, together with the fragment's tag,
 * to the hosting Activity, but only when that Activity implements DialogFragmentEventListener.
 */
package jp.co.torsavio.rinnaicontrolapplib.LayoutParts

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog

/**
 * 独自レイアウト(dialog_base)を使用するDialogFragmentの基底クラス
 *
 */
abstract class CustomDialogFragment: DialogFragment() {

    /**
     * The Bundle keys and layout-style values that onCreateDialog reads; subclasses and callers
     * use them to build arguments.
     */
    companion object {

        /** Fragment用Argmentキー：Dialogヘッダー部タイトル名 */
        public val ARGMENT_KEY_DIALOG_HEADER_TITLE = "header_title"

        /** Fragment用Argmentキー：Dialogレイアウトスタイル */
        public val ARGMENT_KEY_DIALOG_LAYOUT_STYLE = "layout_style"
        /**
         * Any other style value, including a missing one, falls back to the normal width.
         */
        public val LAYOUT_STYLE_NORMAL = 1
        public val LAYOUT_STYLE_WIDE = 2

        /** Fragment用Argmentキー：Dialogボタン：Positiveボタンラベル */
        public val ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL = "positive_button_label"

        /** Fragment用Argmentキー：Dialogボタン：Negativeボタンラベル */
        public val ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL = "negative_button_label"
    }

    /**
     * Callbacks that receive the tag the dialog was shown with, so a single Activity can tell
     * several dialogs apart.
     */
    interface DialogFragmentEventListener {

        /**
         * Dialog上のPositiveボタンが選択された際のコールバック
         *
         * @param dialog [DialogFragment]
         * @param tag 識別用タグ
         */
        fun onClickPositiveButton(dialog: DialogFragment, tag: String)

        /**
         * Dialog上のNegativeボタンが選択された際のコールバック
         *
         * @param dialog [DialogFragment]
         * @param tag 識別用タグ
         */
        fun onClickNegativeButton(dialog: DialogFragment, tag: String)

        /**
         * Dialogがキャンセルされた際のコールバック
         * この実装を行う場合、[Dialog.setCancelable]を`true`に設定してあるかチェックが必要
         *
         * @param dialog [DialogFragment]
         * @param tag 識別用タグ
         */
        fun onCancel(dialog: DialogFragment, tag: String)
    }

    /** [DialogFragment]のイベントを処理するリスナ */
    private var mDialogFragmentEventListener: DialogFragmentEventListener? = null

    /** Positiveボタン押下時のリスナ */
    protected var mPositiveButtonClick = View.OnClickListener {
        // tag is the fragment tag given to show(); the call does nothing until onCreateDialog has
        // found a listener.
        mDialogFragmentEventListener?.onClickPositiveButton(this, tag)
    }

    /** Negativeボタン押下時のリスナ */
    protected var mNegativeButtonClick = View.OnClickListener{
        mDialogFragmentEventListener?.onClickNegativeButton(this, tag)
    }

    /**
     * Argumentを設定してDialogを表示する
     *
     * @param manager FragmentManager : show()の第1引数
     * @param tag String : 同上 第2引数
     * @param args Bundle : Dialogに渡すArgument
     */
    public fun show(
        manager: FragmentManager,
        tag: String,
        args: Bundle
    ) {

        // The arguments must be stored before showing, because onCreateDialog reads them only once
        // the dialog is created.
        arguments = args
        super.show(manager, tag)
    }

    /**
     * 指定タグのDialogが表示中であれば閉じる
     */
    private fun deleteDialogFragment(fragmentManager: FragmentManager, tag: String){

        // Expects a CustomDialogFragment registered under this tag; it returns quietly if that
        // fragment has no dialog or the dialog is already hidden.
        var fragment:CustomDialogFragment = fragmentManager.findFragmentByTag(tag) as CustomDialogFragment
        val dialog = fragment.dialog ?: return
        if (!dialog.isShowing) return
        // Runs the subclass hook before dismiss() so it can still read values from the visible
        // dialog.
        fragment.onPreDismiss()
        fragment.dismiss()
    }

    /**
     * Dialogが閉じる前に呼び出される処理
     */
    open fun onPreDismiss() {
        RNLog.d("CustomDialogFragment", "onPreDismiss()")
    }

    /**
     * Inflates the layout into the body container and adds it after any children already there.
     */
    protected fun setContentView(dialog: Dialog, layout_id: Int){

        var content_view = dialog.findViewById(R.id.cnt_dialog_body) as FrameLayout
        activity.layoutInflater.inflate(layout_id, content_view)
    }

    /**
     * Unlike the layout-id overload, this one clears the body first, so the given view becomes its
     * only child.
     */
    protected fun setContentView(dialog: Dialog, view: View) {

        var content_view = dialog.findViewById(R.id.cnt_dialog_body) as ViewGroup
        content_view.removeAllViews()
        content_view.addView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(activity)
        val args = arguments

        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView below.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE);

        // The transparent window background lets the outline and corners of dialog_base show
        // instead of the default dialog frame.
        dialog.window!!.apply { setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        dialog.setContentView(R.layout.dialog_base)

        // With no arguments, the header, buttons and width stay as dialog_base defines them.
        if(args != null) {
            // Set the Dialog Header Title.
            val header_title:String? = args.getString(ARGMENT_KEY_DIALOG_HEADER_TITLE)
            if(header_title != null) {

                var txt_title: TextView = dialog.findViewById(R.id.txt_dialog_title) as TextView
                txt_title.text = header_title
                dialog.findViewById<View>(R.id.cnt_dialog_header).visibility = View.VISIBLE
            }

            else{
                dialog.findViewById<View>(R.id.cnt_dialog_header).visibility = View.GONE
            }

            // Set the Dialog Content Area size.
            var contentarea = dialog.findViewById(R.id.cnt_dialog_contents) as LinearLayout
            var params = contentarea.layoutParams

            // A missing key gives -1 and lands in the default branch; for example, 2 gives the
            // wide width, while -1 or 5 give the normal width.
            val layout_style = args.getInt(ARGMENT_KEY_DIALOG_LAYOUT_STYLE, -1)
            if(layout_style == LAYOUT_STYLE_NORMAL){
                params.width = activity.resources.getDimensionPixelSize(R.dimen.dialog_width_normal)
            }
            else if(layout_style == LAYOUT_STYLE_WIDE){
                params.width = activity.resources.getDimensionPixelSize(R.dimen.dialog_width_wide)
            }
            else{ // Default is LAYOUT_STYLE_NORMAL.
                params.width = activity.resources.getDimensionPixelSize(R.dimen.dialog_width_normal)
            }

            // Set the Dialog Button.
            var dialog_button_num = 0
            val positive_label = args.getString(ARGMENT_KEY_DIALOG_POSITIVE_BUTTON_LABEL)
            val btn_positive = dialog.findViewById(R.id.btn_dialog_positive) as Button
            if(positive_label != null) {

                btn_positive.visibility = View.VISIBLE
                btn_positive.text = positive_label
                // Set the click event listener for each button.
                btn_positive.setOnClickListener(mPositiveButtonClick)

                // Counts the visible buttons so the divider below can be shown or hidden.
                dialog_button_num++
            }
            else{

                btn_positive.visibility = View.GONE
            }

            val negative_label = args.getString(ARGMENT_KEY_DIALOG_NEGATIVE_BUTTON_LABEL)
            val btn_negative = dialog.findViewById(R.id.btn_dialog_negative) as Button
            if(negative_label != null) {

                btn_negative.visibility = View.VISIBLE
                btn_negative.text = negative_label
                // Set the click event listener for each button.
                btn_negative.setOnClickListener (mNegativeButtonClick)

                dialog_button_num++
            }
            else{

                btn_negative.visibility = View.GONE
            }

            // Set the  button devider area.
            dialog.findViewById<View>(R.id.view_dialog_button_divider).visibility =
                if(dialog_button_num < 2) View.GONE else View.VISIBLE
        }

        // The listener is taken from the Activity each time a dialog is created; if the Activity
        // does not implement the interface, clicks and cancel are ignored.
        if(activity is DialogFragmentEventListener) {
            mDialogFragmentEventListener = activity as DialogFragmentEventListener
        }

        return dialog
    }

    /**
     * Called by DialogFragment only when the dialog is cancelable and the user cancels it; the
     * button listeners handle button presses instead.
     */
    override fun onCancel(dialog: DialogInterface?) {
        mDialogFragmentEventListener?.onCancel(this, tag)
    }
}
