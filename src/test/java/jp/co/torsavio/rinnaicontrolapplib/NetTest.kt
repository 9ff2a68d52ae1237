/*
 * Tests the firmware client and RNHttpConnection against a ModuleStub server on loopback ports. A
 * new stub is started before each test and stopped after it. The tests check the version query,
 * the start, upload and end sequence, how failures are classified, and POST parameter encoding.
 */
package jp.co.torsavio.rinnaicontrolapplib

import java.io.BufferedInputStream
import java.net.ServerSocket
import java.util.zip.CRC32
import jp.co.torsavio.rinnaicontrolapplib.common.RNHttpConnection
import jp.co.torsavio.rinnaicontrolapplib.manager.RNFarmware
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ModuleStub

/** Firmware update and plain HTTP against the module stand-in, on free loopback ports. */
@RunWith(RobolectricTestRunner::class)
class NetTest {
    /**
     * Port 0 makes the OS pick a free port. The socket closes at once, leaving the number free for
     * the stub.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }
    private val httpPort = freePort()
    private val module = ModuleStub(false, "1234", freePort(), httpPort)
    private val host = "127.0.0.1:$httpPort"

    @Before fun start() = module.start()

    @After fun stop() = module.stop()

    @Test
    fun firmwareUpdateStartUploadAndEndAreAccepted() {
        assertEquals("1.0", RNFarmware.getFarmwareVersion(host))
        val file = ByteArray(3000) { (it * 7).toByte() }
        // The CRC is sent as a hex string from Long.toString(16), so it is lowercase with no
        // leading zeros.
        val crc = CRC32().apply { update(file) }.value.toString(16)
        RNFarmware.farmwareUpdateRequest(host, "fw.bin", "2.0", file.size, crc)
        RNFarmware.farmwareUpdate(host, BufferedInputStream(file.inputStream()), "fw.bin", "file", crc)
        RNFarmware.farmwareUpdateEndRequest(host, "2.0")
        // The version reads "2.0" only after the full request, upload and end sequence.
        assertEquals("2.0", RNFarmware.getFarmwareVersion(host))
    }

    @Test
    fun unreachableModuleIsToldApartFromARefusal() {
        // Nothing listens on a newly freed port, so the failure counts as a connection error.
        val unreachable = assertThrows(Exception::class.java) { RNFarmware.getFarmwareVersion("127.0.0.1:${freePort()}") }
        assertTrue(RNFarmware.isConnectionException(unreachable))
        // An end request with no matching update request is refused by the stub, which is a
        // different kind of failure.
        val refused = assertThrows(Exception::class.java) { RNFarmware.farmwareUpdateEndRequest(host, "3.0") }
        assertFalse(RNFarmware.isConnectionException(refused))
    }

    @Test
    fun connectSendsEncodedParametersByPost() {
        val http = RNHttpConnection()
        // The space, "&" and "=" must be encoded in the body for the stub to decode the SSID
        // exactly.
        val saved = http.connect("http://$host/wlan/setting", hashMapOf("ssid" to "my net&1", "key" to "k=ey"), RNHttpConnection.POST)
        assertTrue(saved, saved.contains("Saved"))
        assertEquals("my net&1", module.wlanSsid())
    }
}
