/*
 * Drives a game screen that shows either a countdown or a status message, plus two join cards,
 * main and beta, that fetch, install and launch a mini app bundle described by a manifest. binds()
 * runs once the view exists. It subscribes to two Rx state streams from the view model, starts the
 * status and options requests, and observes the manifest LiveData, which hands each manifest to
 * initShi. A tap on a card opens the bundle at once if it is already present for that version
 * code. Otherwise the tap starts a download whose status callbacks update the card, then installs
 * the bundle through the discover view model, then opens it. Both cards are disabled together
 * while this runs. They are re-enabled on failure or when open() runs.
 */
package com.obmera.medachat.ui.shi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.discover.DiscoverViewModel
import com.obmera.medachat.ui.discover.discoverKodeinModule
import com.obmera.medachat.utils.MiniApp
import com.obmera.medachat.utils.formatDecimal
import com.obmera.medachat.utils.logEvent
import com.obmera.medachat.utils.view.ViewUtils
import com.calravan.core.MegaPlayerActivity
import com.uber.autodispose.autoDispose
import org.kodein.di.Kodein
import org.kodein.di.generic.M
import org.kodein.di.generic.instance
import timber.log.Timber
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.dispose
import zlc.season.rxdownload4.manager.stop
import zlc.season.rxdownload4.manager.subscribe
import java.util.concurrent.TimeUnit

class ShiFragment : BaseFragment() {

    companion object {
        /**
         * Returns a fresh fragment with no arguments; everything it shows comes from the injected
         * view models.
         */
        fun instance(): ShiFragment {
            return ShiFragment()
        }
    }

    /**
     * Built lazily, so the graph is assembled on first injection, when parentKodein is reachable.
     * Every `by instance()` lookup in this class resolves through it: the view models, and the
     * TaskManager and directory lookups keyed by manifest fields.
     */
    override val kodein: Kodein = Kodein.lazy {
        // Inherit all bindings from parent
        extend(parentKodein)
        // Install more modules
        import(authKodeinModule)
        import(discoverKodeinModule)
        import(shiKodeinModule)
    }

    private val mViewModel: ShiViewModel by instance()

    private val mDiscoverViewModel: DiscoverViewModel by instance()

    override val layoutId: Int = R.layout.fragment_shi

    /**
     * Called from onViewCreated, so view is non-null here, which the `!!` on the two findViewById
     * calls relies on. Both Rx handlers touch views, so they are moved to the UI scheduler, and
     * both are disposed when scopeProviderOnDestroy ends. The subscriptions are attached before
     * getGameStatus and listenShiOptionsChange, so the handlers already exist when those calls
     * begin producing state.
     */
    private fun binds() {
        mViewModel.observeShiViewState()
            .observeOn(RxSchedulers.ui)
            .autoDispose(scopeProviderOnDestroy)
            .subscribe { state ->
                onStateChanged(state)
            }

        mViewModel.observeShiOptionInfoViewState()
            .observeOn(RxSchedulers.ui)
            .autoDispose(scopeProviderOnDestroy)
            .subscribe { state ->
                onShiOptionsStateChanged(state)
            }

        // Blanks the countdown labels until a SCHEDULED state calls showText.
        hideText()
        mViewModel.getGameStatus()
        mViewModel.listenShiOptionsChange()
        // Observed with viewLifecycleOwner, so manifest updates stop with the view. A null
        // manifest gives a card that only shows the failure toast.
        mViewModel.getShiManifest().observe(viewLifecycleOwner, Observer { shiManifest ->
            initShi(shiManifest)
        })

        view?.findViewById<TextView>(R.id.shiHowToPlay)!!.setOnClickListener {
            Navigation.findNavController(activity!!, R.id.appNavHostFragment).navigate(R.id.action_main_to_faq)
        }

        view?.findViewById<TextView>(R.id.shiInviteFriend)!!.setOnClickListener {

            // Fills the {inviteUrl} and {phoneNumber} placeholders of the localized message. If
            // preferredUsername is null, Kotlin's toString() inserts the text "null".
            val shareBody =
                getString(R.string.shiInviteMessageContent)
                    .replace("{inviteUrl}", "https://invite.example/dl")
                    .replace("{phoneNumber}", mViewModel.getUserInfo().preferredUsername.toString())

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT, shareBody
            )
            sharingIntent.type = "text/plain"
            // Wrapping the send intent in a chooser lets the user pick the sharing app on each
            // tap. The chooser is titled with shiInviteMessageTitle and launched with request code
            // 0.
            startActivityForResult(
                Intent.createChooser(sharingIntent, getString(R.string.shiInviteMessageTitle)), 0
            )
        }
    }

    /**
     * Turns off both cards at once, even when only one was tapped, so neither can start a second
     * download or open while one is running. Every lookup is null-safe, so it does nothing if the
     * view is gone.
     */
    private fun disableJoiners() {
        view?.findViewById<CardView>(R.id.joinBetaHolder)?.isClickable = false
        view?.findViewById<CardView>(R.id.joinHolder)?.isClickable = false
        view?.findViewById<CardView>(R.id.joinBetaHolder)?.isFocusable = false
        view?.findViewById<CardView>(R.id.joinHolder)?.isFocusable = false
        view?.findViewById<CardView>(R.id.joinBetaHolder)?.isEnabled = false
        view?.findViewById<CardView>(R.id.joinHolder)?.isEnabled = false
    }

    /**
     * Reverses disableJoiners on both cards. It is called from open() and from the two failure
     * handlers, but not on Completed, so the cards stay disabled through install until open()
     * runs.
     */
    private fun enableJoiners() {
        view?.findViewById<CardView>(R.id.joinBetaHolder)?.isClickable = true
        view?.findViewById<CardView>(R.id.joinHolder)?.isClickable = true
        view?.findViewById<CardView>(R.id.joinBetaHolder)?.isFocusable = true
        view?.findViewById<CardView>(R.id.joinHolder)?.isFocusable = true
        view?.findViewById<CardView>(R.id.joinBetaHolder)?.isEnabled = true
        view?.findViewById<CardView>(R.id.joinHolder)?.isEnabled = true
    }

    /**
     * Sets the labels and the two tick separators to a single space. showText restores their
     * strings.
     */
    private fun hideText() {
        view?.findViewById<TextView>(R.id.hourLabel)?.text = " "
        view?.findViewById<TextView>(R.id.minuteLabel)?.text = " "
        view?.findViewById<TextView>(R.id.secondLabel)?.text = " "
        view?.findViewById<TextView>(R.id.tickOne)?.text = " "
        view?.findViewById<TextView>(R.id.tickTwo)?.text = " "
    }

    /**
     * Only installs the click listener; nothing is downloaded until the card is tapped. Called
     * again on each manifest emission, which replaces the previous listener.
     */
    private fun initShi(shiManifest: MegaManifest?) {
        if(shiManifest == null) {
            view?.findViewById<CardView>(R.id.joinHolder)?.setOnClickListener {
                Toast.makeText(
                    MedaApplication.INSTANCE,
                    getString(R.string.shiDownloadFailedMessage),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // These delegated locals are resolved lazily, on first access inside the listener. The
            // TaskManager is keyed by the pair (bundleUrl, packageId), and the directory is tagged
            // and keyed by packageId. shiDownloadSuccess looks up a TaskManager with the same
            // pair.
            val taskManager: TaskManager by instance(arg = M(shiManifest.bundleUrl, shiManifest.packageId))
            val appDir: String by instance(tag = "filePrivateDirTag", arg = shiManifest.packageId)
            view?.findViewById<CardView>(R.id.joinHolder)?.setOnClickListener {
                mViewModel.logClick("main")

                disableJoiners()

                // A bundle already present in appDir for this versionCode skips the download
                // entirely and launches it.
                if (mViewModel.taskExists(appDir, shiManifest.versionCode)) {
                    // OPEN THE SHI!
                    open("main", shiManifest)
                } else {

                    // t holds the handle returned by subscribe, so Completed and Failed detach
                    // only this listener. t stays null until subscribe returns, so if a terminal
                    // status arrives during subscribe itself, the ?.let skips the dispose.
                    mViewModel.download(taskManager)
                    var t: Any? = null
                    t = taskManager.subscribe {
                        // Maps download statuses to card updates. Normal shows the "opening" text,
                        // Started logs the start and shows "downloading", and Downloading shows
                        // the percentage. Completed moves on to install, Failed restores the card,
                        // and any other status is ignored.
                        when (it) {
                            is Normal -> {
                                shiOpening(false, shiManifest)
                            }
                            is Started -> {
                                shiOpening(true, shiManifest)
                            }
                            is Downloading -> {
                                shiDownloading(it)
                            }
                            is Completed -> {
                                t?.let { taskManager.dispose(it) }
                                shiDownloadSuccess(shiManifest)
                            }
                            is Failed -> {
                                t?.let { taskManager.dispose(it) }
                                shiDownloadFailed(it.throwable, shiManifest)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors initShi for joinBetaHolder, with the "beta" label used in logging and in open(). Its
     * status callbacks go to the *Beta handlers, which update the joinBeta views.
     */
    private fun initShiBeta(shiManifest: MegaManifest?) {
        if(shiManifest == null) {
            view?.findViewById<CardView>(R.id.joinBetaHolder)?.setOnClickListener {
                Toast.makeText(
                    MedaApplication.INSTANCE,
                    getString(R.string.shiDownloadFailedMessage),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            val taskManager: TaskManager by instance(arg = M(shiManifest.bundleUrl, shiManifest.packageId))
            val appDir: String by instance(tag = "filePrivateDirTag", arg = shiManifest.packageId)
            view?.findViewById<CardView>(R.id.joinBetaHolder)?.setOnClickListener {
                mViewModel.logClick("beta")

                disableJoiners()

                if (mViewModel.taskExists(appDir, shiManifest.versionCode)) {
                    // OPEN THE SHI!
                    open("beta", shiManifest)
                }
                else {

                    mViewModel.download(taskManager)
                    var t: Any? = null
                    t = taskManager.subscribe {
                        when (it) {
                            is Normal -> {
                                shiOpeningBeta(false, shiManifest)
                            }
                            is Started -> {
                                shiOpeningBeta(true, shiManifest)
                            }
                            is Downloading -> {
                                shiDownloadingBeta(it)
                            }
                            is Completed -> {
                                t?.let { taskManager.dispose(it) }
                                shiDownloadSuccessBeta(shiManifest)
                            }
                            is Failed -> {
                                t?.let { taskManager.dispose(it) }
                                shiDownloadFailedBeta(it.throwable, shiManifest)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used by every non-countdown state. It blanks the labels, hides the timer digits and removes
     * the prize and its label. It shows prizeHolder and messageView, and the callers then put
     * their message into messageView.
     */
    private fun notScheduledStat() {
        hideText()

        ViewUtils.hideViews(
            view?.findViewById(R.id.hour),
            view?.findViewById(R.id.minute),
            view?.findViewById(R.id.second)
        )

        ViewUtils.goneViews(
            view?.findViewById(R.id.prize),
            view?.findViewById(R.id.prizeLabel)
        )

        ViewUtils.showViews(
            view?.findViewById(R.id.prizeHolder),
            view?.findViewById(R.id.messageView)
        )
    }

    /**
     * A state without shiOptionsInfo changes nothing. Beta manifests are observed only once
     * showBetaJoin is true; otherwise the beta card is set to gone.
     */
    private fun onShiOptionsStateChanged(state: ShiOptionsViewState) {

        state.shiOptionsInfo?.let { shiOptionsInfo ->
            if(shiOptionsInfo.showBetaJoin) {
                ViewUtils.showView(view?.findViewById(R.id.joinBetaHolder))
                mViewModel.getShiBetaManifest().observe(this, Observer { shiManifestBeta ->
                    initShiBeta(shiManifestBeta)
                })
            }
            else ViewUtils.goneView(view?.findViewById(R.id.joinBetaHolder))
        }

    }

    /**
     * Checked in priority order: an error toast, then the game response, then loading, which does
     * nothing. Every state is logged afterwards, whichever branch ran.
     */
    private fun onStateChanged(state: ShiViewState) {
        if (state.throwable != null) Toast.makeText(
            MedaApplication.INSTANCE,
            getString(R.string.shiDownloadDisconnectedMessage),
            Toast.LENGTH_LONG
        ).show()
        else if (state.response != null) {
            when (state.response.gameType) {
                GameType.SCHEDULED -> {
                    scheduledStat(state.response.prize)
                    // The LiveData delivers the time remaining until startTime, in milliseconds.
                    // Exactly 0L switches the screen to the about-to-start message, and every
                    // other value is drawn by updateTimer. Each SCHEDULED state starts a new
                    // countdown with its own startTime.
                    mViewModel.startCountDown(state.response.startTime).observe(this, Observer { countdown ->
                        if (countdown != null && countdown == 0L) {
                            notScheduledStat()
                            view?.findViewById<TextView>(R.id.messageView)!!.setText(
                                R.string.shiGameAboutToStartMessage
                            )
                        } else updateTimer(countdown)
                    })
                }
                GameType.STARTED -> {
                    // Show message
                    notScheduledStat()

                    view?.findViewById<TextView>(R.id.messageView)!!.setText(
                        R.string.shiGameAboutToStartMessage
                    )
                }
                GameType.IN_PROGRESS -> {
                    // Show a different message here
                    notScheduledStat()

                    view?.findViewById<TextView>(R.id.messageView)!!.setText(
                        R.string.shiGameOngoingMessage
                    )
                }
                GameType.UNKNOWN -> {
                    // Show no game
                    notScheduledStat()

                    view?.findViewById<TextView>(R.id.messageView)!!.setText(
                        R.string.shiGameNoScheduleMessage
                    )
                }
            }
        } else if (state.isLoading) {//todo show some nice loaders
        }
        Timber.tag(ShiFragment::class.java.simpleName).d(state.toString())
    }

    /**
     * Shows the digits and the prize, restores the labels and removes the message. If formatting
     * or setting the prize throws, the exception is swallowed, and the prize views keep their
     * previous text.
     */
    private fun scheduledStat(prizeValue: Double) {
        ViewUtils.showViews(
            view?.findViewById(R.id.hour),
            view?.findViewById(R.id.minute),
            view?.findViewById(R.id.second),
            view?.findViewById(R.id.prizeHolder),
            view?.findViewById(R.id.prize),
            view?.findViewById(R.id.prizeLabel)
        )
        showText()

        ViewUtils.goneViews(
            view?.findViewById(R.id.messageView)
        )

        //Set prize value
        try {
            view?.findViewById<TextView>(R.id.prize)?.text = formatDecimal(prizeValue)
            view?.findViewById<TextView>(R.id.prizeLabel)?.setText(R.string.shiPrize)
        } catch (e: Exception) {}
    }

    /**
     * Logs the failure under "main", then puts the card back to its idle look: join text, arrow
     * visible, spinner hidden. Finally it toasts and re-enables both cards so the user can retry.
     */
    internal fun shiDownloadFailed(throwable: Throwable?, shiManifest: MegaManifest) {
        mViewModel.logDownloadFail("main", shiManifest)
        view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiJoinGame)
        ViewUtils.hideView(view?.findViewById(R.id.joinProgress))
        ViewUtils.showView(view?.findViewById(R.id.joinNext))
        Toast.makeText(
            MedaApplication.INSTANCE,
            getString(R.string.shiDownloadFailedMessage),
            Toast.LENGTH_LONG
        ).show()
        enableJoiners()
    }

    /**
     * Beta twin of shiDownloadFailed, acting on the joinBeta views and logging under "beta".
     */
    internal fun shiDownloadFailedBeta(throwable: Throwable?, shiManifest: MegaManifest) {
        mViewModel.logDownloadFail("beta", shiManifest)
        view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiJoinGame)
        ViewUtils.hideView(view?.findViewById(R.id.joinProgressBeta))
        ViewUtils.showView(view?.findViewById(R.id.joinNextBeta))
        Toast.makeText(
            MedaApplication.INSTANCE,
            getString(R.string.shiDownloadFailedMessage),
            Toast.LENGTH_LONG
        ).show()
        enableJoiners()
    }

    /**
     * Resolves the TaskManager with the same (bundleUrl, packageId) pair used for the download and
     * passes it to installApp. The card keeps its spinner and shows "ready to install". The
     * install result arrives through LiveData tied to viewLifecycleOwner, and that result leads to
     * shiInstalled and then open(). stop() is called right after the install request, without
     * waiting for its result.
     */
    internal fun shiDownloadSuccess(shiManifest: MegaManifest) {
        mViewModel.logDownloadSuccess("main", shiManifest)
        val taskManager: TaskManager by instance(arg = M(shiManifest.bundleUrl, shiManifest.packageId))
        view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiReadyToInstall)
        ViewUtils.hideView(view?.findViewById(R.id.joinNext), false)
        ViewUtils.showView(view?.findViewById(R.id.joinProgress))
        mDiscoverViewModel.installApp(taskManager).observe(viewLifecycleOwner, Observer {
            shiInstalled(shiManifest)
        })
        taskManager.stop()
    }

    /**
     * Beta twin of shiDownloadSuccess. Its install result is observed with the fragment itself as
     * owner rather than viewLifecycleOwner.
     */
    internal fun shiDownloadSuccessBeta(shiManifest: MegaManifest) {
        mViewModel.logDownloadSuccess("beta", shiManifest)
        val taskManager: TaskManager by instance(arg = M(shiManifest.bundleUrl, shiManifest.packageId))
        view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiReadyToInstall)
        ViewUtils.hideView(view?.findViewById(R.id.joinNextBeta), false)
        ViewUtils.showView(view?.findViewById(R.id.joinProgressBeta))
        mDiscoverViewModel.installApp(taskManager).observe(this, Observer {
            shiInstalledBeta(shiManifest)
        })
        taskManager.stop()
    }

    /**
     * percent() is truncated by toInt(); for example, 42.7 becomes 42 and shows as "{percent}"
     * replaced by "42". Anything below 1 truncates to 0 and shows the plain downloading text. If
     * reading progress throws, the plain text is used as well.
     */
    internal fun shiDownloading(status: Status) {
        try {
            // Show updates
            val progress = status.progress.percent().toInt()
            if (progress == 0) view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiDownloadingUpdates)
            else view?.findViewById<TextView>(R.id.join)?.text = getString(R.string.shiDownloadingUpdatesPercent)
                .replace("{percent}", "$progress")
        } catch (e: Exception) {
            view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiDownloadingUpdates)
        }
        ViewUtils.hideView(view?.findViewById(R.id.joinNext), false)
        ViewUtils.showView(view?.findViewById(R.id.joinProgress))
    }

    /**
     * Beta twin of shiDownloading, writing to joinBeta and the beta spinner.
     */
    internal fun shiDownloadingBeta(status: Status) {
        try {
            // Show updates
            val progress = status.progress.percent().toInt()
            if (progress == 0) view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiDownloadingUpdates)
            else view?.findViewById<TextView>(R.id.joinBeta)?.text = getString(R.string.shiDownloadingUpdatesPercent)
                .replace("{percent}", "$progress")
        } catch (e: Exception) {
            view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiDownloadingUpdates)
        }
        ViewUtils.hideView(view?.findViewById(R.id.joinNextBeta), false)
        ViewUtils.showView(view?.findViewById(R.id.joinProgressBeta))
    }

    /**
     * Runs on the install result. It restores the idle card, then launches the bundle; open()
     * re-enables both cards.
     */
    private fun shiInstalled(shiManifest: MegaManifest) {
        view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiJoinGame)
        ViewUtils.hideView(view?.findViewById(R.id.joinProgress))
        ViewUtils.showView(view?.findViewById(R.id.joinNext))
        open("main", shiManifest)
    }

    private fun shiInstalledBeta(shiManifest: MegaManifest) {
        view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiJoinGame)
        ViewUtils.hideView(view?.findViewById(R.id.joinProgressBeta))
        ViewUtils.showView(view?.findViewById(R.id.joinNextBeta))
        open("beta", shiManifest)
    }

    /**
     * Started (started = true) logs the beginning of the download once, and the text reads
     * "downloading". Normal shows the "opening" text instead. Either way, the arrow is hidden and
     * the spinner is shown.
     */
    internal fun shiOpening(started: Boolean, shiManifest: MegaManifest) {
        if (started) {
            mViewModel.logDownloadBegin("main", shiManifest)
            view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiDownloadingUpdates)
        }
        else view?.findViewById<TextView>(R.id.join)?.setText(R.string.shiOpening)
        ViewUtils.hideView(view?.findViewById(R.id.joinNext), false)
        ViewUtils.showView(view?.findViewById(R.id.joinProgress))
    }

    /**
     * Beta twin of shiOpening, logging under "beta".
     */
    internal fun shiOpeningBeta(started: Boolean, shiManifest: MegaManifest) {
        if (started) {
            mViewModel.logDownloadBegin("beta", shiManifest)
            view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiDownloadingUpdates)
        }
        else view?.findViewById<TextView>(R.id.joinBeta)?.setText(R.string.shiOpening)
        ViewUtils.hideView(view?.findViewById(R.id.joinNextBeta), false)
        ViewUtils.showView(view?.findViewById(R.id.joinProgressBeta))
    }

    private fun showText() {
        view?.findViewById<TextView>(R.id.hourLabel)?.setText(R.string.shiHour)
        view?.findViewById<TextView>(R.id.minuteLabel)?.setText(R.string.shiMinute)
        view?.findViewById<TextView>(R.id.secondLabel)?.setText(R.string.shiSecond)
        view?.findViewById<TextView>(R.id.tickOne)?.setText(R.string.shiCountdownTick)
        view?.findViewById<TextView>(R.id.tickTwo)?.setText(R.string.shiCountdownTick)
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by subtracting each larger unit. For
     * example, 3,723,000 ms gives 1 hour, leaving 123,000 ms; that gives 2 minutes, leaving 3,000
     * ms; that gives 3 seconds, shown as 01, 02, 03. %02d sets a minimum width, so 120 hours
     * prints as 120.
     */
    private fun updateTimer(countdown: Long) {
        val hours = TimeUnit.MILLISECONDS.toHours(countdown)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(countdown - TimeUnit.HOURS.toMillis(hours))
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(countdown - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(
                minutes
            ))

        view?.findViewById<TextView>(R.id.hour)!!.text = String.format("%02d", hours)
        view?.findViewById<TextView>(R.id.minute)!!.text = String.format("%02d", minutes)
        view?.findViewById<TextView>(R.id.second)!!.text = String.format("%02d", seconds)
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen's class name on every resume, not only the first.
        setCurrentScreen(ShiFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binds() needs the inflated view, so it runs here and not in onCreate.
        binds()
    }

    /**
     * The cards are re-enabled before launching, so they are usable again whatever the launch
     * does. The user info read here is what MiniApp receives. setShiUser is given a separate
     * getUserInfo() call, and MiniApp.open runs only inside its subscribe callback. A launch error
     * shows a toast. A successful launch logs "shi_download_open" with the card type, version and
     * version code.
     */
    fun open(type: String, megaManifest: MegaManifest) {
        // OPEN THE SHI!
        enableJoiners()

        val user = mViewModel.getUserInfo()
        mViewModel.setShiUser(mViewModel.getUserInfo()).autoDispose(scopeProviderOnDestroy)
            .subscribe {
                MiniApp.open(activity as Activity, megaManifest.packageId, user, "", false, mapOf(),
                    object : MegaPlayerActivity.IPlayerResult {
                        override fun onError(throwable: Throwable?) {
                            Toast.makeText(
                                MedaApplication.INSTANCE,
                                getString(R.string.shiOpeningErrorMessage),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        override fun onSuccess() {
                            bundleOf(
                                "shi_type" to type,
                                "version" to megaManifest.version,
                                "version_code" to megaManifest.versionCode
                            ).logEvent("shi_download_open")
                        }
                    }
                )
            }
    }
}
