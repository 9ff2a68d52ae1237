/*
 * Exercises the library's utility layer with a real Activity context. It covers JSON publish and
 * parse round trips, the MQTT and Wi-Fi broadcast receivers, password zipping, the device
 * manufacturer check, first-sight bit flags, display formatting, the one-shot timer, stored module
 * entries and the ENL model helpers. Each test builds its inputs and calls the helper directly.
 * Several fields are compared as one list, so a single assertion reports every mismatched field at
 * once. Tests that use preferences write and read through the same ctx, so what they read back is
 * what they stored.
 */
package jp.co.torsavio.rinnaicontrolapplib

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.timerTask
import jp.co.torsavio.rinnaicontrolapplib.common.RNTimer
import jp.co.torsavio.rinnaicontrolapplib.db.model.*
import jp.co.torsavio.rinnaicontrolapplib.manager.*
import jp.co.torsavio.rinnaicontrolapplib.utils.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** JSON, receivers, zip and the rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * An Activity that Robolectric builds and takes through setup; it is the Context handed to the
     * helpers under test.
     */
    private val ctx = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

    /**
     * Builds one RNMQTTObject from a class index, an instance code, a property code and an
     * optional payload; with no payload the GET round trip expects each object to read back with
     * length 0.
     */
    private fun mqtt(cls: Int, no: Int, epc: Int, bytes: ByteArray? = null) =
        RNMQTTObject().apply { classIdx = cls; instanceCode = no; this.epc = epc; value = bytes }

    @Test
    fun publishJsonIsReadBackAndMalformedGivesNull() {
        // The one-time password and the client id and password are stored first because
        // createPublishJSON copies them into the root object, as the key check below shows.
        RNSharedPreference.setCloudOneTimePassword(ctx, "otp")
        RNSharedPreference.setConnectionInfo(ctx, RNMQTTConnectionObject().apply { clientID = "id"; clientPW = "pw" })
        // A SET carrying two payload bytes, 0x01 and 0xFF, where 0xFF is written as -1 because
        // Kotlin bytes are signed.
        val set = RNJSONUtils.createPublishJSON(ctx, arrayListOf(mqtt(0x30, 1, 0xB0, byteArrayOf(0x01, -1))), "SET")
        val root = JSONObject(set)
        // For a one-object SET the root holds command J00, the stored one-time password, count 1
        // and the stored credentials.
        assertEquals(listOf("J00", "otp", 1, "id", "pw"), listOf("command", "onetimepassword", "count", "clientid", "clientpw").map { root.get(it) })
        // Parsing the published text gives back exactly one object, and its length is the payload
        // size, 2 here.
        val back = RNJSONUtils.getJSONParser(ctx, set)!!.single()
        assertEquals(listOf(0x30, 1, 0xB0, 2), listOf(back.classIdx, back.instanceCode, back.epc, back.length))
        assertArrayEquals(byteArrayOf(0x01, -1), back.value)
        // Two objects without payload come back in the order they were sent, each with length 0,
        // so the parser keeps both the order and the count.
        val get = RNJSONUtils.createPublishJSON(ctx, arrayListOf(mqtt(0x72, 2, 0x80), mqtt(0x05, 10, 0xE0)), "GET")
        val read = RNJSONUtils.getJSONParser(ctx, get)!!
        assertEquals(listOf(0x72, 2, 0x80, 0, 0x05, 10, 0xE0, 0), read.flatMap { listOf(it.classIdx, it.instanceCode, it.epc, it.length) })
        // A JSON object without the expected fields and text that is not JSON both give null
        // rather than an empty or partial list.
        assertNull(RNJSONUtils.getJSONParser(ctx, "{\"enl\":[{\"id\":\"f30\"}]}"))
        assertNull(RNJSONUtils.getJSONParser(ctx, "not json"))
        // The replace only changes the text if the payload is written as lowercase hex pairs
        // separated by a space, so this also pins that encoding ("01 ff" for 0x01, 0xFF); a
        // non-hex pair then makes the whole parse return null.
        assertNull(RNJSONUtils.getJSONParser(ctx, set.replace("01 ff", "01 zz")))
    }

    @Test
    fun mqttReceiverRelaysLocalBroadcastsWhileRegistered() {
        val got = mutableListOf<String>()
        val receiver = MQTTMessageReceiver()
        receiver.setMQTTListener(object : MQTTMessageReceiver.MQTTMessageListener {
            override fun onMessageReceived(message: String, payload: String) { got += "$message $payload" }
        })
        // The listener hears only what is sent between registerReceiver and unregisterReceiver:
        // MESSAGE_INF sent while registered arrives as the action name, a space and the payload,
        // and MESSAGE_FAIL sent afterwards never arrives.
        receiver.registerReceiver(ctx)
        MQTTMessageReceiver.sendBroadcast(ctx, MQTTMessageReceiver.MESSAGE_INF, "{}")
        idle()
        receiver.unregisterReceiver(ctx)
        MQTTMessageReceiver.sendBroadcast(ctx, MQTTMessageReceiver.MESSAGE_FAIL, "")
        idle()
        assertEquals(listOf("MESSAGE_INF {}"), got)
    }

    @Test
    fun wifiReceiverReportsTheConnectivityState() {
        val states = mutableListOf<Boolean>()
        val receiver = WiFiStateReceiver()
        receiver.setWiFiStateListener(object : WiFiStateReceiver.WiFiStateListener {
            override fun onConnectionChanged(sender: WiFiStateReceiver, connection: Boolean) { states += connection }
        })
        receiver.registerReceiver(ctx)
        // With the Wi-Fi type passed to network(), the broadcast reports true; with null it
        // reports false, and each broadcast gives exactly one callback.
        network(ConnectivityManager.TYPE_WIFI)
        ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        network(null)
        ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        receiver.unregisterReceiver(ctx)
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun zipOpensWithItsPasswordOrPlain() {
        val src = File(ctx.filesDir, "log.txt").apply { writeText("log line") }
        // ZipAll writes the archive under the given name in external storage and returns its path.
        val path = RNZipUtils.ZipAll(ctx, "log.zip", src.path, "pass")
        assertEquals(File(Environment.getExternalStorageDirectory(), "log.zip").path, path)
        // Opened with the same password through zip4j, the archive holds one entry named after the
        // source file, marked encrypted, and containing the original text.
        val zip = net.lingala.zip4j.ZipFile(path, "pass".toCharArray())
        val entry = zip.fileHeaders.single()
        assertEquals(listOf("log.txt", true), listOf(entry.fileName, entry.isEncrypted))
        assertEquals("log line", zip.getInputStream(entry).use { String(it.readBytes()) })
        // A wrong password fails once extraction starts.
        assertThrows(Exception::class.java) { net.lingala.zip4j.ZipFile(path, "nope".toCharArray()).extractAll(ctx.cacheDir.path) }
        // A null password gives a plain archive, which the JDK's ZipFile can read even though it
        // has no password support.
        val plain = RNZipUtils.ZipAll(ctx, "plain.zip", src.path, null)
        java.util.zip.ZipFile(plain).use { z -> assertEquals("log line", String(z.getInputStream(z.getEntry("log.txt")).readBytes())) }
    }

    @Test
    fun manufacturerCodeAndProductSlots() {
        // Builds a device property from a property code and its raw bytes.
        fun prop(epc: Int, bytes: ByteArray) = ENLDevicePropertyObject().apply { this.epc = epc; byteValue = bytes }
        // An 11-byte prefix followed by six filler bytes, 17 bytes in all.
        val code = byteArrayOf(0xFE.toByte(), 0, 0, 0x59, 1, 0x70, 0x50, 0, 0, 0, 0) + ByteArray(6) { 9 }
        // The check finds the 0x83 property among other properties and accepts this 17-byte value.
        assertTrue(RNDevice.isTorsavioDevice(arrayListOf(prop(0x80, ByteArray(1)), prop(0x83, code))))
        // Each of these makes the check fail: cutting the value to 16 bytes, changing the byte at
        // index 3, or putting the same bytes under property 0x80.
        assertFalse(RNDevice.isTorsavioDevice(arrayListOf(prop(0x83, code.copyOf(16)))))
        assertFalse(RNDevice.isTorsavioDevice(arrayListOf(prop(0x83, code.clone().also { it[3] = 0x5A }))))
        assertFalse(RNDevice.isTorsavioDevice(arrayListOf(prop(0x80, code))))
        // Three six-byte product slots, with the middle one all zero.
        val products = "ABCDEF".toByteArray() + ByteArray(6) + "GH1234".toByteArray()
        // Each slot is split into two characters, a hyphen and four characters; an all-zero slot
        // gives an empty string.
        assertEquals(listOf("AB-CDEF", "", "GH-1234"), (0..2).map { RNDevice.getProductCode(products, it) })
    }

    @Test
    fun firstSightFlagsSetAndRemoveSingleBits() {
        // Setting two flags and then removing one leaves only the other set, so removing a flag
        // changes a single bit; a key that was never set reads false.
        RNBitUtils.setTargetFlag(ctx, RNBitUtils.KEY_WATCHING)
        RNBitUtils.setTargetFlag(ctx, RNBitUtils.KEY_BATH_ROOM)
        RNBitUtils.removeTargetFlag(ctx, RNBitUtils.KEY_WATCHING)
        assertEquals(listOf(false, true, false), listOf(RNBitUtils.KEY_WATCHING, RNBitUtils.KEY_BATH_ROOM, RNBitUtils.KEY_ECO_INFO)
            .map { RNBitUtils.getTargetFlag(ctx, it) })
        // removeAllFlags clears every flag stored for the context.
        RNBitUtils.removeAllFlags(ctx)
        assertFalse(RNBitUtils.getTargetFlag(ctx, RNBitUtils.KEY_BATH_ROOM))
    }

    @Test
    fun displayFormatsAndTimeRules() {
        assertEquals("1,234,567", RNDisplayUtils.addComma(1234567))
        assertEquals("1,234円", RNDisplayUtils.addUnitBackComma("円", 1234))
        assertEquals("¥1,234.5", RNDisplayUtils.addUnitComma("¥", 1234.5f))
        // addCommaPoint rounds to the given number of digits: 1234.567 with 2 digits gives
        // 1,234.57.
        assertEquals("1,234.57", RNDisplayUtils.addCommaPoint(1234.567, 2))
        assertEquals("07:05", RNDisplayUtils.timerFormat(7, 5))
        // getDiffTime gives minutes from the first time to the second and rolls past midnight:
        // 22:30 to 01:15 is 90 + 75 = 165. Equal times give 0, and a second time 15 minutes
        // earlier in the same hour gives -1.
        assertEquals(listOf(165, 0, -1), listOf(RNDisplayUtils.getDiffTime(22, 30, 1, 15),
            RNDisplayUtils.getDiffTime(10, 15, 10, 15), RNDisplayUtils.getDiffTime(10, 30, 10, 15)))
        // getDayOfMonth takes leap years into account: February 2024 has 29 days, February 2023
        // has 28 and April has 30.
        assertEquals(listOf(29, 28, 30), listOf(RNDisplayUtils.getDayOfMonth(2024, 2),
            RNDisplayUtils.getDayOfMonth(2023, 2), RNDisplayUtils.getDayOfMonth(2023, 4)))
    }

    @Test
    fun timerStartsOnceUntilStopped() {
        val timer = RNTimer()
        val ran = CountDownLatch(1)
        // start returns true only when no task is held. After the task has run, the timer still
        // counts as started until stop is called, so the third start also returns false.
        assertTrue(timer.start(timerTask { ran.countDown() }, 10))
        assertFalse(timer.start(timerTask { }, 10))
        // Waits up to five seconds for the first task to run.
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertFalse(timer.start(timerTask { }, 10))
        timer.stop()
        assertTrue(timer.start(timerTask { }, 10))
        // Stopping at the end leaves no task pending once the test is over.
        timer.stop()
    }

    @Test
    fun moduleEntryWithAKnownClientIdIsUpdatedInPlace() {
        // setModuleInfo writes the current Firebase token into the entry, so the token is set
        // before any entry is stored.
        RNSharedPreference.setFirebaseToken(ctx, "token")
        RNSharedPreference.setModuleInfo(ctx, "c1", "k1", "p1", "o1")
        RNSharedPreference.setModuleInfo(ctx, "c2", "k2", "p2", "o2")
        // This uses the same client id, c1, as the first entry. The list keeps two entries, and
        // the first one takes the new values in its original position instead of a third entry
        // being appended.
        RNSharedPreference.setModuleInfo(ctx, "c1", "k9", "p9", "o9")
        val list = RNSharedPreference.getModuleInfo(ctx)!!
        assertEquals(2, list.length())
        val first = list.getJSONObject(0)
        assertEquals(listOf("c1", "k9", "p9", "o9", "token"), listOf("clientid", "password", "mqttcode", "oemlinkid", "firebaseid").map { first.get(it) })
    }

    @Test
    fun enlModelNamesAndHosts() {
        // Without a name, the display name is the class name followed by the sequential number; a
        // set name replaces both.
        assertEquals("床暖房2", ENLDeviceObject().apply { className = "床暖房"; sequentialNum = 2 }.getDisplayName())
        assertEquals("居間", ENLDeviceObject().apply { name = "居間"; className = "床暖房" }.getDisplayName())
        // getHost reads the first four domain id bytes as unsigned numbers in dotted form, so -1
        // becomes 255 and the fifth byte is ignored; with no domain id the host is empty.
        assertEquals("127.0.0.255", ENLNodeObject().apply { domainId = byteArrayOf(127, 0, 0, -1, 0) }.getHost())
        assertEquals("", ENLNodeObject().getHost())
    }
}
