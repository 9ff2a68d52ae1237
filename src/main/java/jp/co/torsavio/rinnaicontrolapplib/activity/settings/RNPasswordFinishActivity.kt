/*
 * Last step of a password change: saves the PASSWORD_VALUE extra through RNSharedPreference and
 * shows a finish screen. Its left navigation button, handled by onClick, opens
 * RNAppSettingsActivity, passing true to pushActivity.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity.settings

import android.os.Bundle
import android.view.View
import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.RNBaseActivity
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference

class RNPasswordFinishActivity : RNBaseActivity(), View.OnClickListener  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pass_finish)
        setNavigationTitle(R.string.password_change_title)
        setNavigationLeftButton(R.drawable.navigation_back_button, this@RNPasswordFinishActivity)

        val putValue = intent.getStringExtra("PASSWORD_VALUE")
        //保存
        if(putValue != null) {
            RNSharedPreference.setPassword(this, putValue)
        }



    }

    override fun onClick(v: View?) {
        pushActivity(RNAppSettingsActivity::class.java, true)
    }
}
