/*
 * Runs the splash screen, which picks the first real screen and does per-launch and per-upgrade
 * housekeeping in shared preferences. When a network is present, the screen change waits for an
 * asynchronous version check and one of its two callbacks. Offline, it happens at once. Either
 * way, onCreate goes on to record which kind of notification launched the app and, after an app
 * version change, migrate stored state. Local mode deletes the database files and resets
 * preferences. Cloud mode re-saves module credentials for the main client and up to two sub
 * clients.
 */
package jp.co.torsavio.rinnaicontrolapplib.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Window

import java.io.File
import java.io.FileFilter

import jp.co.torsavio.rinnaicontrolapplib.R
import jp.co.torsavio.rinnaicontrolapplib.activity.initialize.RNInitializeDescriptionActivity
import jp.co.torsavio.rinnaicontrolapplib.activity.watching.RNWatchingTopActivity
import jp.co.torsavio.rinnaicontrolapplib.log.RNLog
import jp.co.torsavio.rinnaicontrolapplib.manager.RNAppManager
import jp.co.torsavio.rinnaicontrolapplib.manager.RNSharedPreference
import jp.co.torsavio.rinnaicontrolapplib.task.RNAppVersionCheckTask

/**
 * ステート: 表示のみ。
 *  各画面をインスタンス化して、画面を出す。
 */
class RNSplashActivity : Activity() {

    companion object {
        /**
         * Compared for exact equality with the intent's "title" extra; only this title is classed
         * as "noticeSub".
         */
        private val TAG_WATCHING_SUB = "給湯器使用状況通知"
        private val DATABASE_NAME_PREF = "DatabasePath"
        private val DATABASE_NAME = "enl.db"

        /**
         * Removes the stored database path with a synchronous commit, then deletes the database
         * and its companion files. Returns true when there was no database file to delete.
         */
        private fun deleteDb(context: Context): Boolean {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = pref.edit()
            editor.remove(DATABASE_NAME_PREF)
            editor.commit()
            val path = context.getDatabasePath(DATABASE_NAME)
            return if (!path.exists()) true else deleteDatabaseFile(path)
        }

        /**
         * Returns true if at least one of the database file, its -journal, -shm and -wal files, or
         * any file starting with "<name>-mj" in the same directory was removed.
         */
        private fun deleteDatabaseFile(file: File?): Boolean {
            if (file == null) {
                throw IllegalArgumentException("file must not be null")
            }
            var deleted = false
            // Kotlin's Boolean or is not short-circuiting here, and each delete call is an
            // argument, so every file is tried even after an earlier one succeeded.
            deleted = deleted or file.delete()
            deleted = deleted or File(file.path + "-journal").delete()
            deleted = deleted or File(file.path + "-shm").delete()
            deleted = deleted or File(file.path + "-wal").delete()
            val dir = file.parentFile
            if (dir != null) {
                val prefix = file.name + "-mj"
                val files = dir.listFiles(FileFilter { candidate -> candidate.name.startsWith(prefix) })
                for (masterJournal in files) {
                    deleted = deleted or masterJournal.delete()
                }
            }
            return deleted
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RNLog.d("RNSplashActivity","main")

        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_splash)

        //接続状態によって、遷移する
        //バージョンチェック
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a network, the screen change happens only when the version check task calls back
        // through mVersionUpCallback.
        if (RNAppManager.isNetworkConnect(cm)) {
            //ネットワーク接続できるである場合、バージョンチェックの結果が出るまで待ちます
            RNAppVersionCheckTask(this,mVersionUpCallback).execute()
        } else {
            // The target is chosen from the initialization flag as it reads now, before the
            // upgrade handling further down can call reset.
            moveToNextScreen()
        }

        //通知から起動された場合、Intentのbundleに入っているタイトルから通知種別を判定して保存する
        val bundle = intent.extras
        // Extras are null for a plain launch, and the stored notice status is then left as it was.
        if (bundle != null) {
            val title = bundle.getString("title", "")
            RNLog.d("RNSplashActivity","title : " + title)
            var noticeStatus = ""

            // A missing title defaults to "" and becomes "other". The title "給湯器使用状況通知" gives
            // "noticeSub", and any other non-empty title gives "noticeMain".
            if (title == "") {
                noticeStatus = "other"
            } else if (title == TAG_WATCHING_SUB) {
                noticeStatus = "noticeSub"
            } else {
                noticeStatus = "noticeMain"
            }
            RNLog.d("RNSplashActivity","notice status : " + noticeStatus)

            RNSharedPreference.setWatchingMainSubStatus(applicationContext,noticeStatus)
        }

        try {
            val oldAppVersionInfo = RNSharedPreference.getAppVersionInfo(applicationContext)
            val currentAppVersionInfo = applicationContext.packageManager.getPackageInfo(this.packageName, 0).versionName

            // True on the first run, when nothing is stored, and whenever versionName differs from
            // the stored one. Because the new version is saved at the end, this block runs once
            // per installed version.
            if (oldAppVersionInfo.isEmpty() || oldAppVersionInfo != currentAppVersionInfo) {

                // Users who have not finished setup only get the new version recorded.
                if(RNSharedPreference.getIsInitialize(this)) {
                    if (!RNSharedPreference.isCloudEnable(this)) {
                        //ローカルモード　遷移後のクラウド設定をするのにenl.dbを削除する
                        val ret = deleteDb(this)
                        if (ret) {
                            RNLog.d("RNSplashActivity", "削除OK")
                        } else {
                            RNLog.d("RNSplashActivity", "DB失敗")
                        }
                        // Preferences are reset whatever the deletion result was; the outcome is
                        // only logged.
                        RNSharedPreference.reset(this)
                    } else {
                        //クラウドモード
                        RNSharedPreference.setWatchingMainSubStatus(applicationContext,"update")
                        val connectionInfo = RNSharedPreference.getConnectionInfo(applicationContext)
                        // Only the main client is saved with the stored one-time password; sub
                        // clients get empty strings.
                        RNSharedPreference.setModuleInfo(applicationContext,connectionInfo.clientID,connectionInfo.clientPW,RNSharedPreference.getCloudOneTimePassword(applicationContext),"")
                        // A sub client is re-saved only when its ID is non-null and non-empty.
                        if(connectionInfo.sub1ClientID != null && connectionInfo.sub1ClientID.isEmpty() == false) {
                            RNSharedPreference.setModuleInfo(applicationContext,connectionInfo.sub1ClientID,connectionInfo.sub1ClientPW,"","")
                        }
                        if(connectionInfo.sub2ClientID != null && connectionInfo.sub2ClientID.isEmpty() == false) {
                            RNSharedPreference.setModuleInfo(applicationContext,connectionInfo.sub2ClientID,connectionInfo.sub2ClientPW,"","")
                        }
                    }
                }
                RNSharedPreference.setAppVersionInfo(applicationContext, currentAppVersionInfo)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // When the package info cannot be read, the stored version stays unchanged, so the
            // upgrade step is tried again on the next launch.
            e.printStackTrace()
        }

        // 戻り先URLをリセット
        RNSharedPreference.setWatchingBackURL(this,"")
    }

    //版本チェックタスク
    private val mVersionUpCallback = object : RNAppVersionCheckTask.RNAppVersionCheckTaskCallback {
        override fun onAppVersionUpRequire(task: RNAppVersionCheckTask) {
            //バージョンが古い場合
            moveToVersionUp()
        }

        // Along with the offline branch in onCreate, this is the only path that calls
        // moveToNextScreen.
        override fun onAppVersionUpNotRequire(task: RNAppVersionCheckTask) {
            //バージョンチェッカーが許可、画面を遷移する
            moveToNextScreen()
        }
    }

    /**
     * バージョンアップが必要な場合の処理（現在は何もしない）
     */
    private fun moveToVersionUp() {
    }

    /**
     * 次の画面へ遷移する
     */
    private fun moveToNextScreen() {
        // Read on each call, so it reflects preferences at the moment the transition happens.
        val isInitialize = RNSharedPreference.getIsInitialize(this)
        var nextScreen : Intent? = null
        if(isInitialize == false) {
            //もし未設定だったら、初期設定フローへ移動
            nextScreen = Intent(this, RNInitializeDescriptionActivity::class.java)
        } else {
            //設定済みのユーザーの場合は見守りトップ画面へ移動
            nextScreen = Intent(this, RNWatchingTopActivity::class.java)
        }

        // finish removes the splash from the back stack, so pressing back on the next screen does
        // not return here.
        startActivity(nextScreen)
        finish()
    }
}
