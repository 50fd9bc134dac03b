/*
 * Builds a chat input bar with a message field, a send button, a paged emoji panel that takes the
 * soft keyboard's place, and a slide-in panel for entering a birr amount. A global layout listener
 * measures the soft keyboard. It sizes the emoji panel to match and sets keyboardVisible, which
 * the emoji button reads to choose between hiding the IME first and showing the panel at once.
 * Typed text, sent messages, emoji picks and birr amounts go out through the callback that
 * configure stores. Call configure before the first layout pass, because the layout listener
 * dereferences activity with !!.
 */
package com.obmera.medachat.tsehafi

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.TranslateAnimation
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obmera.medabase.ext.toEditable
import com.obmera.medabase.util.keyboard.KeyboardHelper
import com.obmera.medabase.util.keyboard.KeyboardUtils
import com.obmera.medachat.R
import com.obmera.medachat.utils.Screen
import com.obmera.medachat.utils.view.InputFilterMinMax
import com.obmera.medachat.utils.view.ViewUtils
import com.obmera.medapay.MedaPay
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.view_tsehafi.view.*

class TsehafiKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), TsehafiInnerCallback {
    // Minimum measured height difference that counts as a real keyboard; smaller differences leave
    // the emoji panel at its current height.
    private val initialKeyboardHeight = Screen.dp(200)

    // Written by the global layout listener and read by the emoji button.
    private var keyboardVisible: Boolean = false
    val helper: KeyboardHelper = KeyboardHelper(context)
    private var activity: AppCompatActivity? = null

    // Views that trade places with the send button as the text empties or fills, and that the birr
    // panel hides; configure adds to this list.
    var allowedItems: MutableList<View> = mutableListOf()
    private var tsehafiEventsCallback: TsehafiEventsCallback? = null

    init {
        init(attrs)
    }

    // Non-empty text hides the allowed items and shows send; empty text does the reverse.
    private fun afterTextChanged(text: Editable?) {
        if (!text.isNullOrEmpty() && text.isNotEmpty()) {
            ViewUtils.zoomOutViews(*allowedItems.toTypedArray())
            ViewUtils.zoomInView(send)
        } else {
            ViewUtils.zoomInViews(*allowedItems.toTypedArray())
            ViewUtils.zoomOutView(send)
        }
    }

    private fun init(attrs: AttributeSet?) {
        val root = View.inflate(context, R.layout.view_tsehafi, this)
        val pager = root.findViewById<ViewPager>(R.id.pages)
        val tabs = root.findViewById<TabLayout>(R.id.tab)
        val adapter = TsehafiPagerAdapter(context, this)
        pager.adapter = adapter
        tabs.setupWithViewPager(pages)
        val count = adapter.count
        if (count > 0) {
            // Tab 1 gets the GIF icon and every other tab the smiley, so with two pages tab 0 is
            // smiley and tab 1 is GIF.
            for (i in 0..(count - 1)) {
                val tab = tabs.getTabAt(i)
                if (tab != null) {
                    when(i) {
                        1 -> tab.setIcon(R.drawable.ic_gif)
                        else -> tab.setIcon(R.drawable.ic_smiley)
                    }
                }
            }
        }

        // The emoji panel starts hidden, so the soft keyboard is the first input surface.
        keyboard.visibility = View.GONE


        messageInput.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                this@TsehafiKeyboard.afterTextChanged(p0)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                tsehafiEventsCallback?.onTextChanged(p0, p1, p2, p3)
            }

        })

        // Measures the soft keyboard height so the emoji keyboard can match it
        tsehafiRoot.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            tsehafiRoot.getWindowVisibleDisplayFrame(r)
            val screenHeight = tsehafiRoot.rootView.height
            var result = 0
            // Looks up the platform status bar dimension; if it is not found the id is 0 and the
            // status bar counts as 0 px.
            val resourceId = activity!!.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = activity!!.resources.getDimensionPixelSize(resourceId)
            }
            val statusBarHeight = result
            val correctedScreenHeight = screenHeight - statusBarHeight
            val viewInset = ViewUtils.getViewInset(tsehafiRoot, statusBarHeight)

            // Keyboard height is the usable height minus the visible frame; e.g. root 2000, status
            // bar 60, inset 0 and a 1100 px visible frame give 840.
            val heightDiff = (correctedScreenHeight - viewInset) - (r.bottom - r.top)
            // Any nonzero difference counts as the keyboard being open.
            keyboardVisible = heightDiff != 0
            if (heightDiff > initialKeyboardHeight) {
                keyboard.layoutParams.height = heightDiff
            }
        }

        emoji.setOnClickListener {
            if (keyboard.visibility == View.VISIBLE) {
                keyboard.visibility = View.GONE
                // One-shot listener: the IME is shown only after the layout that hides the panel,
                // and then the listener removes itself.
                keyboard.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        helper.setImeVisibility(messageInput, true)
                        emoji.setImageResource(R.drawable.ic_smiley)
                        keyboard.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            } else {
                if (keyboardVisible) {
                    // The listener is registered before the IME is hidden so it catches the hide
                    // event and only then shows the panel, keeping the two from appearing
                    // together.
                    KeyboardUtils.addKeyboardToggleListener(
                        activity!!,
                        object : KeyboardUtils.SoftKeyboardToggleListener {

                            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                                if (!isVisible) {
                                    keyboard.visibility = View.VISIBLE
                                    emoji.setImageResource(R.drawable.ic_keyboard)
                                    KeyboardUtils.removeKeyboardToggleListener(this)
                                }
                            }
                        })
                    helper.setImeVisibility(messageInput, false)
                } else {
                    // No IME is open, so the panel can appear at once.
                    keyboard.visibility = View.VISIBLE
                    emoji.setImageResource(R.drawable.ic_keyboard)
                }
            }
        }

        send.setOnClickListener {
            // Only in landscape or square layouts does sending also close the IME and drop focus.
            if (resources.displayMetrics.heightPixels <= resources.displayMetrics.widthPixels) {
                helper.setImeVisibility(messageInput, false)
                messageInput.clearFocus()
            }
            tsehafiEventsCallback?.onTextSent(messageInput?.text.toString())
            // The field is cleared after the callback has received the text.
            messageInput.setText("".toEditable())
        }

        backspace.setOnClickListener {
            // Builds a synthetic DEL key-down so the field deletes one character, or the
            // selection, as it would for a hardware key.
            val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
            );
            messageInput.dispatchKeyEvent(event);
            tsehafiEventsCallback?.onEmojiBackspaceClicked()
        }



        // Limits typed amounts to the range "1" up to the configured maximum payment amount, cut
        // to a whole number.
        birrInput.filters = arrayOf(InputFilterMinMax("1",
            MedaPay.options().medaPayMaxPaymentAmount.toInt().toString()
        ))
        birrInput.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val c = p0.toString()
                // A leading zero or dot clears the field; setText runs this watcher again, but
                // this pass continues with the old text in c.
                if (c.startsWith("0") || c.startsWith(".")) {
                    birrInput.setText("")
                }
                // Splitting on the dot always gives at least two parts, so split[1] exists, though
                // it may be empty as in "12.".
                if (c.contains(".")) {
                    val split = c.split(".")
                    val birr = split[0]
                    val cents = split[1]
                    // At the maximum the dot is dropped, e.g. with a maximum of 5000, "5000."
                    // becomes "5000".
                    if (birr.toInt() == MedaPay.options().medaPayMaxPaymentAmount.toInt()) {
                        birrInput.setText(c.replace(".", ""))
                        birrInput.setSelection(birrInput.text!!.length)
                    } else if (cents.length > 2) {
                        birrInput.setText(c.subSequence(0, c.length -1))
                        birrInput.setSelection(birrInput.text!!.length)
                    }
                }
                afterBirrTextChanged(p0)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })


        birr.setOnClickListener {
            // Clicks the input bar before the birr panel slides in.
            inputBar.callOnClick()
            showBirr()
        }

        birrClose.setOnClickListener {
            hideBirr()
        }

        sendBirr.setOnClickListener {
            if (resources.displayMetrics.heightPixels <= resources.displayMetrics.widthPixels) {
                helper.setImeVisibility(messageInput, false)
                birrInput.clearFocus()
            }
            tsehafiEventsCallback?.onBirrSent(birrInput.text.toString().toDouble())
            birrInput.setText("".toEditable())
        }

    }

    // Shows the send-birr button only while isValidBirr accepts the text.
    private fun afterBirrTextChanged(s: Editable?) {
        if (isValidBirr()) {
            ViewUtils.zoomInView(sendBirr)
        } else {
            ViewUtils.zoomOutView(sendBirr)
        }
    }

    private fun hideBirr() {
        ViewUtils.showViews(*allowedItems.toTypedArray())
        // Slides the panel out to the right over 160 ms, then shows the allowed items again and
        // moves focus and the IME back to the message field.
        val animation = TranslateAnimation(0f, Screen.width.toFloat(), 0f, 0f)
        animation.duration = 160
        birrContainer.clearAnimation()
        birrContainer.animation = animation
        birrContainer.animate()
        birrContainer.visibility = View.GONE
        passFocus(birrInput, messageInput)
    }

    private fun showBirr() {
        ViewUtils.hideViews(*allowedItems.toTypedArray())
        // Slides the panel in from the right edge over 160 ms and moves focus and the IME to the
        // birr field.
        val animation = TranslateAnimation(Screen.width.toFloat(), 0f, 0f, 0f)
        animation.duration = 160
        birrContainer.clearAnimation()
        birrContainer.animation = animation
        birrContainer.animate()
        birrContainer.visibility = View.VISIBLE
        passFocus(messageInput, birrInput)
    }

    // Empty text and text that doesn't parse as a Double give false, with the parse exception
    // caught; a positive amount returns true at once.
    private fun isValidBirr(): Boolean {
        val c = birrInput.text.toString()
        var valid = false
        if (c.isNotEmpty()) {
            try {
                if (c.toDouble() > 0) {
                    return true
                }
                valid = true
            } catch (e: Exception) {
                // not a number
            }
        }
        return valid
    }

    fun configure(builder: TsehafiBuilder) {
        this.activity = builder.activity
        // When the IME appears while the emoji panel is open, the panel closes and the button goes
        // back to the smiley icon.
        KeyboardUtils.addKeyboardToggleListener(builder.activity, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                if (isVisible && keyboard.visibility == View.VISIBLE) {
                    keyboard.visibility = View.GONE
                    emoji.setImageResource(R.drawable.ic_smiley)
                }
            }
        })

        // Only BIRR items are handled: each is shown and joins allowedItems, so it swaps with the
        // send button; other items are ignored.
        builder.barItems.forEach {
            when (it) {
                InputBarItem.BIRR -> {
                    ViewUtils.showView(birr)
                    allowedItems.add(birr)
                }
                else -> {
                }
            }

        }

        tsehafiEventsCallback = builder.tsehafiEventsCallback
    }

    override fun onEmojiSelected(s: CharSequence) {
        // A selection end below zero means there is no cursor, so the emoji is appended at the
        // end.
        var i = messageInput.selectionEnd
        if (i < 0) {
            i = messageInput.text!!.length
        }
        messageInput.text!!.insert(i, s)

        tsehafiEventsCallback?.onEmojiSelected(s)
    }

    // Clears focus and hides the IME for the source field, then focuses the target and shows the
    // IME for it.
    fun passFocus(from: EditText, to: EditText) {
        from.clearFocus()
        helper.setImeVisibility(from, false)
        to.requestFocus()
        helper.setImeVisibility(to, true)
    }

    // Replaces the word around the cursor, bounded by spaces or newlines. E.g. "hi the" with the
    // cursor at 6 and word "there" gives start 3, end 6 at the end of the text, so the result is
    // "hi there " with the cursor at 9.
    fun replaceCurrentWord(word: String) {
        val text = messageInput.text
        var end = messageInput.selectionEnd
        var start = messageInput.selectionStart - 1
        while (start >= 0 && text?.get(start) != ' ' && text?.get(start) != '\n') {
            start--
        }

        // The backward scan stops on the separator or at -1, so one step forward reaches the
        // word's first character.
        start++
        while (end < text!!.length && text[end] != ' ' && text[end] != '\n') {
            end++
        }
        val edit = end == text.length
        // start <= end - 1 demands a non-empty word; a cursor right after a space leaves the text
        // unchanged.
        if (start >= 0 && start <= end - 1 && end <= text.length) {
            var t = text.replace(start, end, word)
            if (edit) {
                t = t.append(' ')
            }

            messageInput.setText(t)
            if (edit) {
                messageInput.setSelection(t!!.length)
            } else {
                // Places the cursor one past the word, after the separator that follows it; e.g.
                // "hel wor" with the cursor at 3 and word "hello" gives "hello wor" with the
                // cursor at 6.
                messageInput.setSelection(start + word.length + 1)
            }
        }
    }
}
