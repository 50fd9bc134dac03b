/*
 * Shows one conversation, with the peer's jid, name and numeric id read from the fragment
 * arguments. Once the view exists, it builds the message list adapter, loads the newest page of 20
 * messages and wires the Tsehafi keyboard to the view model for sending, typing state and payment
 * navigation. Older pages load on scroll through onLoadMore. While the fragment is resumed it is
 * registered on the message center bus, so sticky main-thread events for this jid update or
 * prepend messages. Each resume it also installs a fresh custom toolbar header with an avatar, the
 * name and a typing indicator fed by the view model's chat-state live data.
 */
package com.obmera.medachat.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation.findNavController

import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.image.GlideApp
import com.obmera.medachat.R
import com.obmera.medachat.tsehafi.TsehafiBuilder
import com.obmera.medachat.tsehafi.TsehafiEventsCallback
import com.obmera.medachat.tsehafi.TsehafiKeyboard
import com.obmera.medachat.utils.ColorGenerator
import com.obmera.medachat.utils.avatarText
import com.obmera.medachat.utils.processEmoji
import com.obmera.medachat.view.TextDrawable
import com.obmera.medachat.view.TypingDrawable
import com.obmera.medachat.xmpp.messaging.types.CompositeMessage
import com.obmera.medachat.xmpp.msgcenter.MessageCenterService
import com.obmera.medachat.xmpp.msgcenter.event.MessageAdded
import com.obmera.medachat.xmpp.msgcenter.event.MessageStatusChanged
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.messages.MessagesListAdapter.OnLoadMoreListener
import com.stfalcon.chatkit.messages.MessagesListAdapter.SelectionListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smackx.chatstates.ChatState
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ChatFragment : BaseFragment(), SelectionListener, OnLoadMoreListener {

    /**
     * Child container built lazily from the parent container plus the chat module; the view model
     * below is resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein) ; import(chatKodeinModule) }

    private val mViewModel : ChatViewModel by this@ChatFragment.instance()

    override val layoutId = R.layout.fragment_chat
    private val mServiceBus = MessageCenterService.bus()
    /**
     * Null until initAdapter runs from onViewCreated, and every later use asserts it non-null.
     */
    var messagesAdapter: MessagesListAdapter<CompositeMessage>? = null
    private var jid : String = ""
    private var name : String = ""
    private var userId : Int = 0
    private var toolbarHeader : View? = null


    companion object {
        fun instance() : ChatFragment =  ChatFragment()
    }

    /**
     * The arguments must be read before initAdapter, which registers the content resolver with
     * jid, and the adapter must exist before loadMessages adds to it. The "id" argument must be a
     * numeric string, or toInt throws.
     */
    private fun binds() {
        arguments?.getString("id")?.let { userId = it.toInt() }
        arguments?.getString("jid")?.let { jid = it }
        arguments?.getString("name")?.let { name = it }
        initAdapter()
        loadMessages(0)
        TsehafiBuilder(activity!! as BaseActivity, view?.findViewById<View>(R.id.tsehafi) as TsehafiKeyboard)
            .setTsehafiEventsCallback(object : TsehafiEventsCallback {
                // The amount is passed on as a string argument when navigating to the pay screen.
                override fun onBirrSent(amount: Double) {
                    val bundle = bundleOf("amount" to amount.toString())
                    activity!!.apply {
                        findNavController(this, R.id.appNavHostFragment)
                            .navigate(R.id.action_chat_to_pay, bundle)
                    }
                }

                override fun onEmojiSelected(emoji: CharSequence) {
                }

                override fun onEmojiBackspaceClicked() {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each text change reports typing to the view model; sending a message reports
                    // typing as paused.
                    mViewModel.typing()

                }

                override fun onTyping() {
                }

                override fun onTextSent(text: CharSequence) {
                    mViewModel.sendMessage(text.toString())
                    mViewModel.typingPaused()
                }

            })
            .build()
    }


    private fun initAdapter() {
       // The empty sender id is given to the adapter, and avatar and image URLs are loaded into
       // their views with Glide.
       messagesAdapter =  MessagesListAdapter<CompositeMessage>("") { view, url, _ ->
          GlideApp
                .with(activity!!)
                .load(url)
                .into(view)
        }
        messagesAdapter!!.enableSelectionMode(this)
        messagesAdapter!!.setLoadMoreListener(this)
        view
                ?.findViewById<MessagesList>(R.id.messagesList)!!
                .setAdapter(messagesAdapter)
        mViewModel.registerContentResolver(jid,activity!!)
    }


    /**
     * Fetches a page of 20 messages starting at the given offset and appends it at the end of the
     * list.
     */
    private fun loadMessages(offset: Int) {
        messagesAdapter!!.addToEnd(
                mViewModel.getMessages(activity!!, jid, 20, offset)
                ,false)
    }


    override fun onSelectionChanged(count: Int) {

    }

    override fun getTotalMessageCount(): Int {
        return  mViewModel.getMessageCount(jid)
    }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
         // Page numbers become offsets of 20 messages each, so page 2 fetches messages 40 to 59.
         loadMessages(page * 20 )
    }

    /**
     * Sticky delivery means an event posted before registration in onResume is still handled; only
     * messages whose peer is this chat's jid are touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    fun onMessageStatusChanged(messageStatusChanged: MessageStatusChanged) {
        if (messageStatusChanged.compositeMessage.peer == jid) {
            messagesAdapter!!.update(messageStatusChanged.compositeMessage)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    fun onNewMessage(messageReceived: MessageAdded) {
        if (messageReceived.compositeMessage.peer == jid) {
            // New messages for this peer go to the start of the list, and the list scrolls to
            // them.
            messagesAdapter!!.addToStart(messageReceived.compositeMessage,true)
        }
    }


    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with registration in onResume, so bus events are handled only
        // while the fragment is resumed.
        mServiceBus.unregister(this)
    }




    override fun onResume() {
        super.onResume()
        mServiceBus.register(this)
        setHomeAsUp()
        setTitle("")
        setCurrentScreen(ChatFragment::class.java.simpleName)
        setWindowSoftInputMode(
                SOFT_INPUT_ADJUST_RESIZE,
                SOFT_INPUT_STATE_HIDDEN
        )
        // A new header view is inflated on every resume, without a parent, and is added to the
        // toolbar further below.
        val inflater = LayoutInflater.from(context)
      val view = inflater.inflate(R.layout.toolbar_chat,null)
      val photo = view?.findViewById<ImageView>(R.id.imageView)
      val nameTV = view?.findViewById<EmojiAppCompatTextView>(R.id.title)
        val typingContainer = view?.findViewById<View>(R.id.typingContainer)
        val typingImage = view?.findViewById<ImageView>(R.id.typingImage)
        typingImage?.setImageDrawable(TypingDrawable())

        // The typing indicator is visible only while the peer's chat state is composing, and
        // hidden for any other state.
        mViewModel.getLiveDataOfChatState().observe(this, Observer { chatState ->
           if (chatState == ChatState.composing) {
               typingContainer!!.visibility  = View.VISIBLE
           } else  typingContainer!!.visibility  = View.GONE
        })

        // Tapping the header opens the profile screen, passing the same id, jid and name keys this
        // fragment reads.
        view.setOnClickListener {
            val bundle = bundleOf("id" to userId , "jid" to jid , "name" to name)
                activity.apply {
                    findNavController(activity!!, R.id.appNavHostFragment)
                        .navigate(R.id.action_chat_to_profile,bundle)
              }
        }

        mViewModel.startChat(jid)
        nameTV?.text = name.processEmoji()
     photo?.setImageDrawable(
             TextDrawable.builder()
              .buildRound(name.avatarText(),ColorGenerator.MATERIAL.getColor(name))
     )
     val toolbar = this.view?.findViewById<Toolbar>(R.id.toolbar)
     // Removes the header added on the previous resume so the toolbar never holds more than one
     // copy.
     toolbarHeader?.let { toolbar?.removeView(it) }
     toolbarHeader = view
     toolbar?.addView(view,
                  ViewGroup.LayoutParams(
                          ViewGroup.LayoutParams.MATCH_PARENT
                          ,ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binds needs the fragment's view for its findViewById calls, so it runs here and not
        // earlier.
        binds()
    }

}
