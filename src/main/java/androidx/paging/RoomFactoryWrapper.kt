package androidx.paging

/**
 * Hands the paged list builder the sources of a Room (positional) factory.
 */
class RoomFactoryWrapper<T>(private val factory: DataSource.Factory<Int, T>) : DataSource.Factory<Int, T>() {
    override fun create(): DataSource<Int, T> = factory.create()
}
