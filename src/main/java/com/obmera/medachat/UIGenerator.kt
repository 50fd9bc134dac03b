/*
 * Keeps the home-screen layout as one in-memory tree of row component objects, and provides a
 * command-line entry point that writes that tree out as a JSON file. When main runs,
 * getRandomString draws a nine-character id. That id names the output file and is stamped into the
 * shared UIDATA as its build field before CustomGson serializes the whole tree. The build field
 * must be set before serialization, because toJson reads UIDATA as it stands at that moment.
 * Nothing else in this file reads or changes UIDATA, so the JSON holds the literal values declared
 * below plus that one build stamp.
 */
package com.obmera.medachat

import com.obmera.medachat.ui.RowComponents.BirrKeyPadButton
import com.obmera.medachat.ui.RowComponents.Carousel
import com.obmera.medachat.ui.RowComponents.ContainedRow
import com.obmera.medachat.ui.RowComponents.CustomGson
import com.obmera.medachat.ui.RowComponents.EventCard
import com.obmera.medachat.ui.RowComponents.Header
import com.obmera.medachat.ui.RowComponents.LogoCarouselItem
import com.obmera.medachat.ui.RowComponents.PromotionalContent
import com.obmera.medachat.ui.RowComponents.ShadowCardCarouselItem
import com.obmera.medachat.ui.RowComponents.UI
import com.obmera.medachat.ui.RowComponents.eventAction
import com.obmera.medachat.ui.RowComponents.intentActionDial
import com.obmera.medachat.ui.RowComponents.keyPadButtons
import com.obmera.medachat.ui.RowComponents.schoolAction
import com.obmera.medachat.ui.RowComponents.topupAction

import java.io.File

/**
 * Whole home-screen layout held as data; main() turns it into JSON, so edits here reach the app
 * only after main() is rerun and its output is loaded. It is a var because main() writes the build
 * field before serializing. Each BirrKeyPadButton states its amount twice, as amount and as the
 * topupAction argument (amount = 50 goes with topupAction(50)), and nothing ties the two together,
 * so change both when adding or editing a button. Texts include Amharic, which the UTF-8 write in
 * main() keeps intact.
 */
var UIDATA: UI = UI(
        header = Header(
                promotionalBackground = "https://i.ytimg.com/vi/9loJcRKj8jY/maxresdefault.jpg",
                promotionalContent = listOf(
                        PromotionalContent(
                                text = "ሰኞ ታህሳስ 28 ከጠዋቱ 2 ሰዓት",
                                fontSize = 11.5f,
                                textColor = "#ffffff",
                                bold = true,
                                marginVertical = 0F
                        ),
                        PromotionalContent(
                                text = "ባይኔ መጣሽ",
                                fontSize = 35f,
                                textColor = "#ffffff",
                                bold = true,
                                marginVertical = 0F
                        ),
                        PromotionalContent(
                                text = "በሰንችሪ ሲኒማ ውስጥ እንጠብቅዎታለን",
                                fontSize = 12f,
                                textColor = "#ffffff",
                                bold = false,
                                marginVertical = 5F
                        )
                ),
                promotionalAction = eventAction(
                        "1EFGGG"
                )
        ),
        rows = listOf(
                ContainedRow(
                        seeAllAction = topupAction(
                                null
                        ),
                        contents = listOf(
                                keyPadButtons(
                                        items = listOf(
                                                BirrKeyPadButton(
                                                        amount = 15,
                                                        action = topupAction(
                                                                15
                                                        )
                                                ),
                                                BirrKeyPadButton(
                                                        amount = 25,
                                                        action = topupAction(
                                                                25
                                                        )
                                                ),
                                                BirrKeyPadButton(
                                                        amount = 50,
                                                        action = topupAction(
                                                                50
                                                        )
                                                ),
                                                BirrKeyPadButton(
                                                        amount = 100,
                                                        action = topupAction(
                                                                100
                                                        )
                                                ),
                                                BirrKeyPadButton(
                                                        amount = 500,
                                                        action = topupAction(
                                                                500
                                                        )
                                                ),
                                                BirrKeyPadButton(
                                                        amount = 1000,
                                                        action = topupAction(
                                                                1000
                                                        )
                                                )
                                        )
                                )
                        ),
                        logo = "https://ethiojobs.info/wp-content/uploads/2020/09/Ethio-Telecom.png"
                ),
                ContainedRow(
                        seeAllAction = eventAction(
                                null
                        ),
                        title = "Concerts & Events",
                        contents = listOf(
                                EventCard(
                                        backgroundImage = "https://upload.wikimedia.org/wikipedia/commons/0/0d/Rophnan_Uganda.jpg",
                                        imageHeight = 140F,
                                        date = 1610070979000,
                                        eventName = "Rophnan - My Generation",
                                        location = "Greek Club, Addis Ababa",
                                        prices = listOf(200, 500),
                                        action = eventAction(
                                                eventCode = "MedaV2Launch"
                                        )
                                ),
                                Carousel(
                                        animated = true,
                                        items = listOf(
                                                ShadowCardCarouselItem(
                                                        bigText = "My Generation",
                                                        smallText = "January 21 @2:30PM",
                                                        backgroundImage = "https://pbs.twimg.com/media/Dy-uMUxXQAE3K1g.jpg",
                                                        width = 150F,
                                                        height = 210F,
                                                        action = eventAction(
                                                                eventCode = "MedaV2Launch"
                                                        )
                                                )
                                        )
                                )
                        )
                ),
                ContainedRow(
                        seeAllAction = intentActionDial(
                                "*804#"
                        ),
                        title = "አሳዛኝ ፊልሞች",
                        contents = listOf(
                                Carousel(
                                        animated = true,
                                        items = listOf(
                                                ShadowCardCarouselItem(
                                                        bigText = "Difret",
                                                        smallText = "Now Showing",
                                                        backgroundImage = "https://encrypted-tbn3.gstatic.com/images?q=tbn:ANd9GcRCYjbj8kMffMhtQqm58NzMJkehAcUqNbjd68nFU49xqyiQgROo",
                                                        width = 150F,
                                                        height = 210F
                                                ),
                                                ShadowCardCarouselItem(
                                                        bigText = "ዕውር አሞራ ቀላቢ",
                                                        smallText = "Tomorrow @ 2:30PM",
                                                        backgroundImage = "https://m.media-amazon.com/images/M/MV5BYjlkNjgwZTYtYmMxNi00ZjNmLWJjMTctZWQzNjk3OWNhZDhmXkEyXkFqcGdeQXVyMzk4MTE2Mzk@._V1_.jpg",
                                                        width = 150F,
                                                        height = 210F
                                                ),
                                                ShadowCardCarouselItem(
                                                        bigText = "፸ ደረጃ",
                                                        smallText = "Next Week",
                                                        backgroundImage = "https://etmdb.com/static/images/CACHE/images/movie/51390AB8-F7BE-4E94-AADB-B819F67EB0B6/53c8225b100f5f22c2a56dcda1d79acd.png",
                                                        width = 150F,
                                                        height = 210F
                                                ),
                                                ShadowCardCarouselItem(
                                                        bigText = "Enchained",
                                                        smallText = "Exclusive, Next Week.",
                                                        backgroundImage = "https://m.media-amazon.com/images/M/MV5BYmYwMmYyYzMtMDMyNS00NzJmLTkyY2MtYmQ1MjNjZGQ4M2Y4XkEyXkFqcGdeQXVyNDc3NDkyMg@@._V1_.jpg",
                                                        width = 150F,
                                                        height = 210F
                                                )
                                        )
                                )
                        )
                ),
                ContainedRow(
                        seeAllAction = schoolAction(),
                        title = "School Payments",
                        contents = listOf(
                                Carousel(
                                        animated = true,
                                        items = listOf(
                                                LogoCarouselItem(
                                                        logo = "https://i.ibb.co/nQX7bWs/cropped.jpg",
                                                        logoText = "HillSide school",
                                                        action = schoolAction(),
                                                        availablePayments = listOf(
                                                                "Pre KG",
                                                                "Elementary",
                                                                "High School"
                                                        )
                                                )
                                        )
                                )
                        )
                )
        )
)

/**
 * Returns a string of exactly length characters, each drawn on its own from 62 letters and digits,
 * so characters may repeat and two calls can return the same string. Every number in the closed
 * range 1..length is mapped to one random pick, and the picks are joined with no separator; the
 * range values themselves are ignored. With length 9, as main passes, there are 62^9 possible
 * results. A length of 0 or any negative value gives an empty range, so the result is an empty
 * string rather than an error.
 */
fun getRandomString(length: Int): String {
    // Adding CharRanges with + yields a List<Char> ordered A–Z, a–z, 0–9, with 62 entries in
    // total, and the list is rebuilt on every call. Because the list is never empty, random() on
    // it cannot throw, and each character has an equal 1/62 chance at every position.
    val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
}

/**
 * Runs the export in a fixed order: make an id, build the file path, stamp UIDATA, serialize,
 * write, then report. The File path is relative, so the JSON lands in the process's current
 * working directory, and the printed absolute path shows where that turned out to be. Setting
 * UIDATA.build changes the shared top-level object, so any later serialization in the same process
 * carries the same stamp. A fresh CustomGson is created for the single toJson call. If writeText
 * throws, for example because the directory cannot be written, main ends before the message
 * prints. The message uses print, so no newline follows it.
 */
fun main() {
    // One id feeds both the file name and the build field, so a saved file can be matched to its
    // content. For example, an id aB3xY9qLm gives the file UI-Build-aB3xY9qLm.json, whose JSON
    // holds build "build_aB3xY9qLm". A new id is drawn on each run, so reruns normally add new
    // files instead of replacing old ones. If a run drew an id already used in that directory,
    // writeText would replace that file's content.
    val build = getRandomString(9)
    val file = File("UI-Build-$build.json")
    UIDATA.build = "build_$build"
    val toJson = CustomGson().toJson(UIDATA)
    file.writeText(toJson)
    print("UI saved to ${file.absolutePath}, you can now load it to FirebaseRemoteConfig")
}
