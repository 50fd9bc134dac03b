/*
 * Starts a local XMPP server process for tests, points the app at it through system properties,
 * and stops it on close. The setup order matters. Account files and the certificate exist before
 * the config that names them, then the server starts, then the port is polled until it accepts
 * connections, and only after that are the properties set. Each instance works in its own
 * directory named after the JVM's process id.
 */
package com.obmera.medachat

import server.MedaServer
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * Debian's prosody (apt-get install prosody) on 127.0.0.1, host im.chat.example, run from a test:
 * config, a certificate made now (openssl) and its trust store (keytool) under target/, one account
 * per phone with the stand-in server's XMPP password. Points the app at it (meda.xmpp.host/port,
 * javax.net.ssl.trustStore).
 */
class Prosody(vararg phones: Long) : AutoCloseable {
    /**
     * The process id keeps concurrent test JVMs from sharing data or certificates.
     */
    private val dir = File("target/prosody-${ProcessHandle.current().pid()}").absoluteFile
    /**
     * A free port is found by binding port 0 and closing the socket; the server is then configured
     * to listen on it.
     */
    val port = ServerSocket(0).use { it.localPort }
    private val process: Process

    init {
        // The host name appears in the directory with each dot written as %2e.
        val accounts = File(dir, "data/im%2echat%2eexample/accounts").apply { mkdirs() }
        // Each phone becomes an account file holding the XMPP password MedaServer gives that
        // number.
        phones.forEach { File(accounts, "$it.dat").writeText("return { [\"password\"] = \"${MedaServer.xmppPassword("$it")}\" };") }
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=im.chat.example",
            "-addext", "subjectAltName=DNS:im.chat.example", "-keyout", "$dir/key.pem", "-out", "$dir/cert.pem")
        // A trust store left from an earlier run is removed first, because keytool refuses to
        // import under an alias that already exists.
        File(dir, "trust.p12").delete()
        run("keytool", "-importcert", "-noprompt", "-alias", "xmpp", "-file", "$dir/cert.pem",
            "-keystore", "$dir/trust.p12", "-storetype", "PKCS12", "-storepass", "changeit")
        File(dir, "prosody.cfg.lua").writeText("""
            run_as_root = true
            pidfile = "$dir/prosody.pid"
            data_path = "$dir/data"
            certificates = "$dir"
            log = { warn = "$dir/prosody.log" }
            modules_enabled = { "roster", "saslauth", "tls", "disco", "ping" }
            authentication = "internal_plain"
            c2s_require_encryption = true
            interfaces = { "127.0.0.1" }
            c2s_ports = { $port }
            s2s_ports = { }; c2s_direct_tls_ports = { }; s2s_direct_tls_ports = { }; legacy_ssl_ports = { }
            VirtualHost "im.chat.example"
              ssl = { key = "$dir/key.pem", certificate = "$dir/cert.pem" }
        """.trimIndent())
        process = ProcessBuilder("prosody", "-F", "--config", "$dir/prosody.cfg.lua").redirectErrorStream(true)
            .redirectOutput(File(dir, "out.log")).start()
        var tries = 0
        // Polls every 100 ms for at most 100 tries, about ten seconds. If the port never opens,
        // the loop simply ends.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure && tries++ < 100) Thread.sleep(100)
        System.setProperty("meda.xmpp.host", "127.0.0.1")
        System.setProperty("meda.xmpp.port", "$port")
        System.setProperty("javax.net.ssl.trustStore", "$dir/trust.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
    }

    /**
     * Waits for each tool and fails with its name on a non-zero exit; output goes to tools.log.
     */
    private fun run(vararg cmd: String) = check(ProcessBuilder(*cmd).redirectErrorStream(true)
        .redirectOutput(File(dir, "tools.log")).start().waitFor() == 0) { cmd[0] + " failed" }

    override fun close() {
        // waitFor after destroy makes sure the process has exited before close returns.
        process.destroy()
        process.waitFor()
    }
}
