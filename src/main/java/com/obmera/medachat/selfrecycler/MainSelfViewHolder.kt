/*
 * Holder type SelfAdapter creates, binding items through the Selfegna base type.
 */
package com.obmera.medachat.selfrecycler

import android.view.View

open class MainSelfViewHolder(containerView: View) : SelfViewHolder<Selfegna>(containerView)
