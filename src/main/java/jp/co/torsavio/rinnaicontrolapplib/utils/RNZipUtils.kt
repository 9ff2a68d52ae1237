/*
 * Copies one file into a new zip archive on external storage as its only entry. When a password is
 * given, the entry is encrypted. It returns the archive's path, or an empty string if any step
 * throws.
 */
package jp.co.torsavio.rinnaicontrolapplib.utils

import android.app.Activity
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import jp.hishidama.zip.ZipEntry
import jp.hishidama.zip.ZipOutputStream

object RNZipUtils {//SD内暗号圧縮
    /**
     * The external storage path is read once, when the object is first used, and every archive
     * goes directly into that directory.
     */
    private val ExtSdPath = Environment.getExternalStorageDirectory().path

    fun ZipAll(act: Activity, dstFileName: String, srcFileName:String, passWord: String?): String {
        try {
            val zipDir = File(ExtSdPath)
            val outStream = FileOutputStream(File(zipDir, dstFileName))
            val zipStream = ZipOutputStream(outStream)
            //暗号化
            if (null != passWord && passWord.isNotEmpty()) {
                // The password is encoded as MS932 bytes; a null or empty password leaves the
                // archive unencrypted.
                zipStream.setPassword(passWord.toByteArray(Charset.forName("MS932")))
            }

            val buffer = ByteArray(1024)
            var readSize = 0
            // The entry takes only the source file's name, so "/data/logs/app.txt" is stored as
            // "app.txt".
            val zipEntryObj = ZipEntry(File(srcFileName).name)//ＺＩＰエントリ作成
            val inStream = FileInputStream(srcFileName)
            zipStream.putNextEntry(zipEntryObj)
            // The lambda stores each read count in readSize and returns it, so the loop copies up
            // to 1024 bytes at a time until read returns -1.
            while ({readSize = inStream.read(buffer);readSize}() != -1) {
                zipStream.write(buffer, 0, readSize)
            }
            inStream.close()
            // The entry is closed before the stream so that it is finished before the archive is
            // completed.
            zipStream.closeEntry()
            zipStream.close()

            // With a password the entries were encrypted as they were written above.
            return File(zipDir, dstFileName).path
        }
        catch(e: Exception){
            e.printStackTrace()
            return ""
        }
    }
}
