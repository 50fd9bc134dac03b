// Stand-in for RxWeaver's GlobalErrorTransformer (not served by any registry): the members the app calls.
package com.github.qingmei2.core

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher

/** Hands every error of the stream to [globalDoOnErrorConsumer], then passes it on downstream. */
class GlobalErrorTransformer<T>(private val globalDoOnErrorConsumer: (Throwable) -> Unit = {}) :
    ObservableTransformer<T, T>, FlowableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>,
    CompletableTransformer {

    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.doOnError(globalDoOnErrorConsumer)

    override fun apply(upstream: Flowable<T>): Publisher<T> = upstream.doOnError(globalDoOnErrorConsumer)

    override fun apply(upstream: Single<T>): SingleSource<T> = upstream.doOnError(globalDoOnErrorConsumer)

    override fun apply(upstream: Maybe<T>): MaybeSource<T> = upstream.doOnError(globalDoOnErrorConsumer)

    override fun apply(upstream: Completable): CompletableSource = upstream.doOnError(globalDoOnErrorConsumer)
}
