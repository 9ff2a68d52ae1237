// Stand-in for the jp.hishidama zip library (not served by any registry), handing the work on to
// zip4j. Only what RNZipUtils calls is here.
package jp.hishidama.zip

import java.io.OutputStream
import net.lingala.zip4j.model.Zip4jConfig
import net.lingala.zip4j.model.ZipModel
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod

/**
 * Writes a zip to out. After setPassword, every entry is encrypted (traditional zip encryption)
 * with exactly the given password bytes; without it the zip is plain.
 */
class ZipOutputStream(private val out: OutputStream) {
    private var mPassword: ByteArray? = null
    private var mZip: net.lingala.zip4j.io.outputstream.ZipOutputStream? = null

    fun setPassword(password: ByteArray) {
        mPassword = password
    }

    fun putNextEntry(entry: ZipEntry) {
        // zip4j takes the password when its stream is made, so that waits for the first entry.
        if (mZip == null) {
            mZip = zip4jStream(out, mPassword)
        }
        mZip!!.putNextEntry(zip4jParameters(entry.name, mPassword))
    }

    fun write(b: ByteArray, off: Int, len: Int) {
        mZip!!.write(b, off, len)
    }

    fun closeEntry() {
        mZip!!.closeEntry()
    }

    fun close() {
        if (mZip != null) mZip!!.close() else out.close()
    }
}

/**
 * zip4j turns each password char into one byte when it is told not to use UTF-8, so carrying each
 * byte in one char hands it the password bytes unchanged.
 */
internal fun passwordChars(password: ByteArray): CharArray =
    CharArray(password.size) { (password[it].toInt() and 0xFF).toChar() }

internal fun zip4jStream(out: OutputStream, password: ByteArray?) =
    net.lingala.zip4j.io.outputstream.ZipOutputStream(out, password?.let { passwordChars(it) },
        Zip4jConfig(Charsets.UTF_8, 4096, false), ZipModel())

internal fun zip4jParameters(name: String, password: ByteArray?): ZipParameters {
    val parameters = ZipParameters()
    parameters.fileNameInZip = name
    if (password != null) {
        parameters.isEncryptFiles = true
        parameters.encryptionMethod = EncryptionMethod.ZIP_STANDARD
    }
    return parameters
}
