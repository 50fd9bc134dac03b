/*
 * Binds app action records from a Firestore query into clickable rows, each showing a localized
 * name and an icon loaded with Glide. A row click passes the action, the owning screen and the
 * shared handler params to the action handler, so the owner must set those params before any row
 * is tapped.
 */
package com.obmera.medachat.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obmera.medabase.adapter.AutoDisposeViewHolder
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medabase.image.GlideApp
import com.obmera.medachat.R
import com.obmera.medachat.model.AppAction
import com.obmera.medachat.utils.view.pushdown.PushDownAnim
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class AppActionsAdapter(
    private val appActionOwner: AppActionOwner,
    firebaseRecyclerOptions: FirestoreRecyclerOptions<AppAction>
) :
    FirestoreRecyclerAdapter<AppAction, AppActionsAdapter.AppActionHolder>(firebaseRecyclerOptions),
    KodeinAware {

    /**
     * Resolved lazily, so the closest container is looked up only on first use.
     */
    override val kodein: Kodein = Kodein.lazy { closestKodein() }

    override fun onBindViewHolder(holder: AppActionHolder, position: Int, appAction: AppAction) {

        holder.actionName.text = appAction.actionName.getLocalizedValue()
        GlideApp.with(holder.itemView.context).load(appAction.actionIcon).into(holder.actionIcon)
        // Each bind reattaches the press animation and listener, so a recycled row dispatches the
        // action it currently shows.
        PushDownAnim.setPushDownAnimTo(holder.itemView)
            .setOnClickListener {

                AppActionHandler.handle(appAction, appActionOwner,appActionHandlerParams)

            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppActionHolder {

        return AppActionHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_action, parent, false)
        )
    }


    /**
     * Must be assigned before the first click; reading it earlier throws because it is lateinit.
     */
    lateinit var appActionHandlerParams: AppActionHandlerParams

    /**
     * Tells the handler which screen hosts the list, which decides the fallback route when opening
     * fails.
     */
    enum class AppActionOwner {
        HOME_FRAGMENT,
        SETTING_FRAGMENT,
        DISCOVER_FRAGMENT
    }

    class AppActionHolder(itemView: View) :
        AutoDisposeViewHolder(itemView) {

        var actionName: AppCompatTextView = itemView.findViewById(R.id.actionName)
        var actionIcon: AppCompatImageView = itemView.findViewById(R.id.actionIcon)
    }

}
