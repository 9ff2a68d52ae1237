/*
 * Shows the four stored user fields (name, address, mail, phone) as a list and lets each one be
 * edited in a text dialog. updateDevice reads them from RNSharedPreference under keys 1 to 4 into
 * the fields once, in onCreate. onResume then builds a fresh adapter from those fields. A row tap
 * records its position in _settingNumber and opens the dialog. The positive button saves under
 * _settingNumber + 1, copies the text into the matching field and redraws the list, so the row
 * order in createList is tied to both the key numbers and the phone-row check.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.app.DialogFragment
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.CustomDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.EditTextDialogFragment
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.TextCellData
import jp.co.torsavio.rinnaicontrolapplib.LayoutParts.UserCellAdapter
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.utils.RNDialogConstants
import jp.co.torsavio.rinnaicontrolapplib.utils.RNDisplayUtils

/**
 * 登録ユーザー情報
 * => RNUserSettingsActivity
 */
class RNUserSettingsActivity : RNBaseActivity(), CustomDialogFragment.DialogFragmentEventListener {

  /**
   * Set in onCreate; initListView and refreshLisstView dereference it with !!, so both need
   * onCreate to have run.
   */
  private var _contentsList: ListView? = null

  private var _userName :String ? = null
  private var _userAddress :String ? = null
  private var _userMail :String ? = null
  private var _userPhoneNumber :String ? = null
  /**
   * Row index of the last tapped row, 0 to 3; onClickPositiveButton reads it later to pick the
   * preference key and field.
   */
  private var _settingNumber :Int = 0

  /**
   * onCreate処理
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user_settings)
    setNavigationTitle(R.string.titleUserSettings)
    setNavigationBack()
    _contentsList = findViewById(R.id.settings_list) as ListView
    updateDevice()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume and builds a new adapter from the in-memory fields; preferences are
    // read only by updateDevice, which runs in onCreate.
    initListView()
  }

  /**
   * リスト生成
   */
  private fun initListView() {
    val adapter = UserCellAdapter(this, 0, createList())
    _contentsList!!.adapter = adapter
    _contentsList!!.onItemClickListener = listener
  }

  /**
   * リスト再表示
   */
  private fun refreshLisstView(){
    // Casts the adapter set by initListView, so this needs a resume to have happened first; it
    // refills that adapter instead of replacing it.
    val adapter = _contentsList!!.adapter as UserCellAdapter
    adapter.clear()
    adapter.addAll(createList())
    adapter.notifyDataSetChanged()
  }

  /**
   * 設定データ生成
   */
  private fun createList(): List<TextCellData> {
    val settingsList = mutableListOf<TextCellData>()

    val userName = TextCellData()
    userName.titleTxt = getText(R.string.user_name) as String?
    userName.dataTxt = _userName
    userName.setUnderLIneFlag(false)

    val userAddress = TextCellData()
    userAddress.titleTxt = getText(R.string.user_address) as String?
    userAddress.dataTxt = _userAddress
    userAddress.setUnderLIneFlag(false)

    val userMail = TextCellData()
    userMail.titleTxt = getText(R.string.user_mail) as String?
    userMail.dataTxt = _userMail
    userMail.setUnderLIneFlag(false)

    val userPhoneNumber = TextCellData()
    userPhoneNumber.titleTxt = getText(R.string.user_phone_number) as String?
    userPhoneNumber.dataTxt = _userPhoneNumber
    userPhoneNumber.setUnderLIneFlag(true)

    // Add order fixes rows at positions 0 to 3, which the click listener and the save key
    // (position + 1) rely on.
    settingsList.add(userName)
    settingsList.add(userAddress)
    settingsList.add(userMail)
    settingsList.add(userPhoneNumber)

    return settingsList
  }

  /**
   * 内部データ更新
   */
  private fun updateDevice(){
    _userName = RNSharedPreference.getUserInfo(applicationContext, 1)
    _userAddress = RNSharedPreference.getUserInfo(applicationContext, 2)
    _userMail = RNSharedPreference.getUserInfo(applicationContext, 3)
    _userPhoneNumber = RNSharedPreference.getUserInfo(applicationContext, 4)
  }

  /**
   * リスナー定義
   */
  internal var listener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
    _settingNumber = position
    val postData = parent.getItemAtPosition(position) as TextCellData
    // A missing value or title is passed to the dialog as an empty string.
    val data: String = if (postData.dataTxt != null) postData.dataTxt!! else ""
    val title: String = if (postData.titleTxt != null) postData.titleTxt!! else ""
    // Position 3 is the phone row from createList, so only that row gets the phone input type.
    val listInputType = if(position == 3) RNDialogConstants.INPUT_TYPE_PHONE else RNDialogConstants.INPUT_TYPE_NOMAL
    val editTextDialogFragment = EditTextDialogFragment()
    editTextDialogFragment.show(fragmentManager, RNDialogConstants.DIALOG_TAG_EDITTEXT_DIALOG2, EditTextDialogFragment.generateArgments(title,"",data, 100,listInputType,"",false,"","完了","キャンセル"))
  }

  // Dialog終了 OKボタン
  override fun onClickPositiveButton(dialog: DialogFragment, tag: String) {
    val editTextDialogFragment = dialog as EditTextDialogFragment
    val text = editTextDialogFragment.text
    RNDisplayUtils.debugLog("RNUserSettingsActivity", "positive:" + text!!)
    // The key is position + 1 to match updateDevice, e.g. the mail row at position 2 is written
    // under key 3.
    RNSharedPreference.setUserInfo(applicationContext,_settingNumber + 1, text)

    // Updating the field lets refreshLisstView show the new text without rereading preferences.
    when(_settingNumber){
      0 -> {
        _userName = text
      }
      1 -> {
        _userAddress = text
      }
      2 -> {
        _userMail = text
      }
      3 -> {
        _userPhoneNumber = text
      }
    }
    refreshLisstView()
    dialog.dismiss()
  }

  // Dialog終了 キャンセルボタン
  override fun onClickNegativeButton(dialog: DialogFragment, tag: String) {
    RNDisplayUtils.debugLog("RNUserSettingsActivity", "negative:" + tag)
    dialog.dismiss()
  }

  // Dialog 何処でもない所を押したとき
  override fun onCancel(dialog: DialogFragment, tag: String) {
    RNDisplayUtils.debugLog("RNUserSettingsActivity", "cancel:" + tag)
    dialog.dismiss()
  }
}
