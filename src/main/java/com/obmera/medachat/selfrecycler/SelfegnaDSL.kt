package com.obmera.medachat.selfrecycler

import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.paging.DataSource
import androidx.recyclerview.widget.RecyclerView

/**
 * Describes how one item type [S] is rendered: its layout and its bind block.
 */
class SelfegnaDSL<S : Selfegna> {
    @LayoutRes
    private var layout = 0
    private var bind: SelfScope<S>.() -> Unit = {}

    fun res(@LayoutRes layout: Int) {
        this.layout = layout
    }

    fun onBind(block: SelfScope<S>.() -> Unit) {
        bind = block
    }

    /**
     * Registers this rendering with [adapter] under [viewType] (the item class's hashCode).
     */
    fun prepare(viewType: Int, adapter: SelfAdapter) {
        adapter.setItemBuilder(viewType, SelfSeri(1, false) { parent ->
            object : MainSelfViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
                @Suppress("UNCHECKED_CAST")
                override fun onSelfegnaHolderBind(item: Selfegna, position: Int) {
                    SelfScope<S>(containerView).also {
                        it.item = item as S
                        it.position = position
                    }.bind()
                }
            }
        })
    }
}

/**
 * Pages [dataSource] into this list: [type] is the layout manager (0 linear, 1 grid, 2 staggered),
 * [block] registers the renderings.
 */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.initDsl(type: Int, dataSource: DataSource.Factory<Int, out Selfegna>, block: SelfDSL.() -> Unit) {
    val selfAdapter = SelfAdapter(dataSource as DataSource.Factory<Int, Selfegna>)
    val dsl = SelfDSL(selfAdapter)
    dsl.block()
    dsl.initLayoutManager(this, type)
    adapter = selfAdapter
    selfAdapter.initDataListener()
}
