/*
 * Test helpers that create a user on MedaServer's HTTP API and make the app treat that user as
 * signed in, plus a contacts provider backed by a list. signUp runs OTP request, verify and
 * register in that order, each step using the value the previous one returned. signIn copies JWT
 * claims into the UserInfo held by the app's Kodein container. PhoneBook answers phone-row queries
 * from a shared list once install registers it under the contacts authority.
 */
package com.obmera.medachat

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.utils.getJwtBody
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import server.MedaServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL

/** Calls the stand-in server's backend; returns its JSON answer. */
fun api(method: String, path: String, body: String?, token: String? = null): JsonObject {
    val c = URL(MedaServer.url(MedaServer.API) + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    c.setRequestProperty("Content-Type", "application/json")
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    // Output is enabled only when there is a body. The token, if any, goes in as a Bearer header.
    body?.let { c.doOutput = true; c.outputStream.use { o -> o.write(it.toByteArray()) } }
    // For an error status, reading inputStream throws IOException, so a failed call surfaces as an
    // exception rather than as JSON.
    return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
}

/** Signs a user up on the stand-in server (OTP read off its printout); returns the bearer token. */
fun signUp(phone: Long, name: String): String {
    val out = ByteArrayOutputStream()
    val old = System.out
    // The server prints the OTP to System.out. Stdout is captured for that one request and
    // restored in finally, even when the request fails.
    System.setOut(PrintStream(out, true))
    val id = try { api("POST", "users/auth/otp/requests", """{"phoneNumber":$phone}""")["authRequestId"].asString } finally { System.setOut(old) }
    // Takes the digits after the matching phone in the printout. The !! fails sign-up if that line
    // never appeared.
    val code = Regex("OTP for \\+$phone: (\\d+)").find(out.toString())!!.groupValues[1]
    // The verify token is used only to register; the token register returns is the one handed
    // back.
    val t = api("POST", "users/auth/otp/verify", """{"authRequestId":"$id","code":"$code"}""")["bearerToken"].asString
    return api("POST", "users/auth/register", """{"firstName":"$name","lastName":"T"}""", t)["bearerToken"].asString
}

/** Stores the signed-up user as the app's signed-in user (the claims sign-in reads). */
fun signIn(token: String): UserInfo = MedaApplication.INSTANCE.kodein.direct.instance<UserInfo>().apply {
    val c = JsonParser.parseString(getJwtBody(token).toString()).asJsonObject
    bearerToken = token
    // sub is read as an int and preferred_username as a long, so both claims must be numeric.
    medaId = c["sub"].asInt
    preferredUsername = c["preferred_username"].asLong
    sessionId = c["sessionId"].asString
    jid = c["jid"].asString
    firstName = c["given_name"].asString
    familyName = c["family_name"].asString
}

/** A phone book (Contacts provider, phone rows) of name to number, contact ids from 1. */
class PhoneBook : ContentProvider() {
    override fun onCreate() = true
    /**
     * Without READ_CONTACTS the query throws SecurityException. Otherwise it returns every entry,
     * or only the row whose 1-based id equals the first selection argument. With two entries and
     * args ["2"], only the second comes back, with contact id 2.
     */
    override fun query(uri: Uri, p: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
        if (context!!.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PERMISSION_GRANTED)
            throw SecurityException("reading contacts needs READ_CONTACTS")
        else MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER, Phone.NUMBER)).apply {
            entries.forEachIndexed { i, (name, number) ->
                if (args == null || args[0] == "${i + 1}") addRow(arrayOf(i + 1, name, 1, number))
            }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Shared by every PhoneBook instance; install replaces it before registering a new
         * provider.
         */
        var entries = listOf<Pair<String, String>>()

        fun install(vararg book: Pair<String, String>) {
            entries = book.toList()
            // Registering under the contacts authority makes ContactsContract URIs resolve to this
            // provider.
            Robolectric.buildContentProvider(PhoneBook::class.java).create(ProviderInfo().apply { authority = "com.android.contacts" })
        }
    }
}
