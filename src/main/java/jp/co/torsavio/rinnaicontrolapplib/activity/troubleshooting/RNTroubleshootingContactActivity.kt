/*
 * Shows and edits a contact name and telephone number, read back from RNSharedPreference as one
 * comma-separated string and written as a name and number pair. onCreate fills the two TextViews
 * from storage. Each setup button opens an EditTextDialogFragment prefilled from its TextView
 * under its own tag. The dialog callbacks route on that tag. A positive click saves both values at
 * once, taking the unedited one from the other TextView, so the TextViews hold the current state
 * between saves.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.troubleshooting

import android.app.DialogFragment
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.EditTextDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.utils.RNDialogConstants

class RNTroubleshootingContactActivity : RNBaseActivity() {

  private var mNameView: TextView? = null
  private var mNumberView: TextView? = null
  /**
   * These two tags are how the shared dialog callbacks tell the name dialog from the number
   * dialog.
   */
  private val TAG_CONTACT_DIALOG_NUMBER = "TAG_CONTACT_DIALOG_NUMBER"

  companion object {
    private val TAG_CONTACT_DIALOG_NAME = "TAG_CONTACT_DIALOG_NAME"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_troubleshooting_contact)
    setNavigationTitle(R.string.troubleshooting_contact_title)
    setNavigationBack()

    // 連絡先設定: 情報の取得
    mNameView = findViewById(R.id.name_txt) as TextView
    mNumberView = findViewById(R.id.telephone_txt) as TextView
    // Must run before the buttons are used, since both dialogs prefill from these TextViews and
    // each save reads the other value from them.
    setContactAddressStatus()


    val nameButton = findViewById(R.id.name_setup_button) as Button
    nameButton.setOnClickListener {
      val editTextDialogFragment = EditTextDialogFragment()
      editTextDialogFragment.show(fragmentManager, TAG_CONTACT_DIALOG_NAME, EditTextDialogFragment.generateArgments("名称", "", mNameView!!.text.toString(), 15,RNDialogConstants.INPUT_TYPE_NOMAL,"",false,"","完了","キャンセル"))
    }
    val telButton = findViewById(R.id.telephone_setup_button) as Button
    telButton.setOnClickListener {
      val editTextDialogFragment = EditTextDialogFragment()
      editTextDialogFragment.show(fragmentManager,TAG_CONTACT_DIALOG_NUMBER
          , EditTextDialogFragment.generateArgments("電話番号"
          , ""
          , mNumberView!!.text.toString()
          , 13
          , RNDialogConstants.INPUT_TYPE_PHONE
          , ""
          , false
          , ""
          , "完了"
          , "キャンセル"))
    }

  }

  private fun setContactAddressStatus() {
    val contactAddress = RNSharedPreference.getContactAddress(this)
    // Trailing empty parts are dropped, e.g. "Home,0120" gives two values, "Home," gives one and
    // "" gives none; anything after the second value is ignored.
    val valueArray = contactAddress.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    if (valueArray.size == 0) {
      mNameView!!.text = ""
      mNumberView!!.text = ""

    } else if (valueArray.size == 1) {
      mNameView!!.text = valueArray[0]
      mNumberView!!.text = ""

    } else {
      mNameView!!.text = valueArray[0]
      mNumberView!!.text = valueArray[1]
    }
  }

  override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
    // The base class handles the click first; the tag then picks which value changed.
    super.onClickPositiveButton(dialog, tag)

    if (TAG_CONTACT_DIALOG_NAME == tag) {
      // 名前ダイアログのOKボタンをおした
      val editTextDialogFragment = dialog as EditTextDialogFragment
      val name = if (editTextDialogFragment.text == null) "" else editTextDialogFragment.text
      // Saves the new name together with the number currently shown.
      RNSharedPreference.setContactAddress(this, name!!, mNumberView!!.text.toString())
      mNameView!!.text = editTextDialogFragment!!.text

      dialog!!.dismiss()

    } else if (tag == TAG_CONTACT_DIALOG_NUMBER) {
      // 電話番号ダイアログのOKボタンをおした
      val editTextDialogFragment = dialog as EditTextDialogFragment
      val number = if (editTextDialogFragment.text == null) "" else editTextDialogFragment.text
      RNSharedPreference.setContactAddress(this, mNameView!!.text.toString(), number!!)
      mNumberView!!.text = editTextDialogFragment!!.text

      dialog!!.dismiss()
    }
  }

  override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
    super.onClickNegativeButton(dialog, tag)

    // Cancelling either dialog only closes it; nothing is saved.
    if (TAG_CONTACT_DIALOG_NAME == tag) {
      // 名前ダイアログのNGボタンをおした
      dialog.dismiss()

    } else if (tag == TAG_CONTACT_DIALOG_NUMBER) {
      // 電話番号ダイアログのNGボタンをおした
      dialog.dismiss()
    }
  }

  override fun onCancel(dialog: DialogFragment, tag: String) {
    // No handling of its own; the base class deals with taps outside the dialog.
    super.onCancel(dialog, tag)
  }
}
