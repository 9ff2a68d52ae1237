// Stand-in for the jp.hishidama zip library (not served by any registry), handing the work on to
// zip4j. Only what RNZipUtils calls is here.
package jp.hishidama.zip

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import net.lingala.zip4j.io.inputstream.ZipInputStream
import net.lingala.zip4j.model.Zip4jConfig

/**
 * Encrypts the entries of the zip file src.
 */
class ZipCloak(private val src: File) {

    /**
     * Writes src to dst with every entry encrypted with password. Entries that src already holds
     * encrypted are read with the same password. dst may be src itself: src is read whole first.
     */
    fun encrypt(dst: File, password: ByteArray) {
        val buffer = ByteArrayOutputStream()
        val zip = zip4jStream(buffer, password)
        ZipInputStream(FileInputStream(src), passwordChars(password), Zip4jConfig(Charsets.UTF_8, 4096, false)).use { source ->
            var header = source.nextEntry
            while (header != null) {
                zip.putNextEntry(zip4jParameters(header.fileName, password))
                source.copyTo(zip)
                zip.closeEntry()
                header = source.nextEntry
            }
        }
        zip.close()
        dst.writeBytes(buffer.toByteArray())
    }
}
