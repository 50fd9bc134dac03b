/*
 * Checks ServiceManager's HTTP services against an in-process JDK HttpServer. MedaPay.init points
 * them at the server's port with header X-Key=k1, and a Kodein graph made from the two MedaPay
 * modules supplies the ServiceManager. The handler records each request's method, URI, X-Key value
 * and body in seen, and answers with fixed JSON chosen by path prefix. So the test checks both the
 * requests sent and how the JSON maps onto response fields.
 */
package com.obmera.medapay

import android.app.Application
import com.obmera.medapay.dimodules.http.medaPayHttpModule
import com.obmera.medapay.dimodules.service.medaPayServiceModule
import com.obmera.medapay.http.service.ServiceManager
import com.obmera.medapay.http.service.bean.DeviceTokenRequest
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MedaPayServicesTest {

    /**
     * Port 0 lets the system choose. The port is read from server.address after start, and
     * tearDown stops the server with no delay.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val seen = mutableListOf<String>()

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun servicesReachTheEndpointWithTheHeaderKeys() {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            seen += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("X-Key")} $body"
            val answer = when {
                ex.requestURI.path.startsWith("/accounts/balance/") ->
                    """{"Status":"OK","AvailableBalance":"120.50","CurrencyCode":"ETB"}"""
                ex.requestURI.path.startsWith("/accounts/history/") ->
                    """{"total":1,"limit":20,"page":2,"pages":2,"history":[{"amount":"5","date":"d","recieved":true,"peer":"p"}]}"""
                else -> """{"message":"saved"}"""
            }.toByteArray()
            // The length is the byte count of the UTF-8 answer, so the response is sent with a
            // fixed length.
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        // init runs after start, since the port is only known once the server is bound, and before
        // the services are first used.
        MedaPay.init(true, 25_000.0, "http://127.0.0.1:${server.address.port}", arrayOf("X-Key"), arrayOf("k1"), "u", "p")
        // `by` makes a lazy delegate, so the ServiceManager is only resolved on first use, after
        // init.
        val services by Kodein {
            import(medaPayHttpModule)
            import(medaPayServiceModule)
        }.instance<ServiceManager>()

        assertEquals("120.50", services.paymentHistory.getBalance(5).blockingFirst().availableBalance)
        // getHistory(5, 2, 20) requests page 2 with size 20 for medaId 5. Observables are read
        // with blockingFirst and the Single with blockingGet.
        val history = services.paymentHistory.getHistory(5, 2, 20).blockingFirst()
        assertEquals(true, history.history[0].recieved)
        assertEquals("saved", services.deviceTokenService.publishFcmToken(DeviceTokenRequest("5", "+2519", "tok")).blockingGet().message)
        // The blocking calls complete one after another, so the records follow call order.
        assertEquals(
            listOf(
                "GET /accounts/balance/5 k1 ",
                "GET /accounts/history/5?page=2&size=20 k1 ",
                """POST /accounts/device-token k1 {"medaId":"5","phoneNumber":"+2519","deviceToken":"tok"}"""
            ), seen
        )
    }
}
