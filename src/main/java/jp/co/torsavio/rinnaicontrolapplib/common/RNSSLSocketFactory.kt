/*
 * An SSLSocketFactory that builds one TLS SSLContext from the given key and trust managers. Every
 * socket and cipher-suite call is then forwarded to that context's factory, so all sockets share
 * the same TLS setup.
 */
package jp.co.torsavio.rinnaicontrolapplib.common

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * 指定の KeyManager / TrustManager で初期化した TLS の SSLContext に処理を委ねる SocketFactory
 */
class RNSSLSocketFactory(keyManagers: Array<KeyManager>?, trustManagers: Array<TrustManager>?) : SSLSocketFactory() {
    /**
     * Set once in init and used by every override below.
     */
    private val mFactory: SSLSocketFactory

    init {
        // getInstance and init can throw. The exceptions come out of the constructor, so no
        // half-built factory is returned.
        val sslContext = SSLContext.getInstance("TLS")
        // Null key or trust managers make JSSE use its default ones. The null SecureRandom makes
        // it use the default random source.
        sslContext.init(keyManagers, trustManagers, null)
        mFactory = sslContext.socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> = mFactory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = mFactory.supportedCipherSuites

    override fun createSocket(): Socket = mFactory.createSocket()

    /**
     * This overload wraps a socket that is already connected. With autoClose set, closing the TLS
     * socket also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        mFactory.createSocket(s, host, port, autoClose)

    override fun createSocket(host: String, port: Int): Socket = mFactory.createSocket(host, port)

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        mFactory.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress, port: Int): Socket = mFactory.createSocket(host, port)

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        mFactory.createSocket(address, port, localAddress, localPort)
}
