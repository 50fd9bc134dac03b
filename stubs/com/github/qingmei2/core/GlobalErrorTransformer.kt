// Stand-in for RxWeaver's GlobalErrorTransformer (com.github.qingmei2.core, served only by JitPack):
// composed into a stream of any Rx type, it hands each error to globalDoOnErrorConsumer, then passes
// the error on unchanged.
package com.github.qingmei2.core

import io.reactivex.*

class GlobalErrorTransformer<T>(private val globalDoOnErrorConsumer: (Throwable) -> Unit = {}) :
    ObservableTransformer<T, T>, SingleTransformer<T, T>, FlowableTransformer<T, T>,
    MaybeTransformer<T, T>, CompletableTransformer {

    override fun apply(upstream: Observable<T>): Observable<T> = upstream.doOnError(globalDoOnErrorConsumer)
    override fun apply(upstream: Single<T>): Single<T> = upstream.doOnError(globalDoOnErrorConsumer)
    override fun apply(upstream: Flowable<T>): Flowable<T> = upstream.doOnError(globalDoOnErrorConsumer)
    override fun apply(upstream: Maybe<T>): Maybe<T> = upstream.doOnError(globalDoOnErrorConsumer)
    override fun apply(upstream: Completable): Completable = upstream.doOnError(globalDoOnErrorConsumer)
}
