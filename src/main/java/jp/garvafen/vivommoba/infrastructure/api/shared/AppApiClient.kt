/*
 * Supplies shared RxJava plumbing to the API clients. retry resubscribes a failed Single with
 * growing delays, and applyResultTransform sets threads and rejects entities whose result is not a
 * success.
 */
package jp.garvafen.vivommoba.infrastructure.api.shared

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import jp.garvafen.vivommoba.domain.entity.BaseEntity

import timber.log.Timber

open class AppApiClient {
    private val RETRY_COUNT: Int = 3
    private val RETRY_DELAY = 2 // 秒

    /**
     * With the default retryCount of 3, the errors counted 0, 1 and 2 are retried after 0, 2 and 4
     * seconds (count times RETRY_DELAY). The request therefore runs at most four times, and the
     * fourth error, count 3, is passed on as is. Every kind of failure is retried, not only
     * network ones.
     */
    fun <T> retry(single: Single<T>, retryCount: Int = RETRY_COUNT): Single<T> {
        return single
            .retryWhen { attempts ->
                // Observable.range(0, retryCount + 1) で、回数を数える (retryCount が 0 でも初回の送信は行う)
                // zipWith() を使って attamptsの個数(=0スタートなので現在のretry回数)
                // と Observable.range() の値を合わせる。retryCountを超えたらオーバーフローして落ちるようになる
                attempts.zipWith(
                    Observable.range(0, retryCount + 1).toFlowable(BackpressureStrategy.LATEST),
                    BiFunction { error: Throwable, count: Int ->
                        error to count
                    }
                )
                    .flatMap { (error, count) ->
                        if (count < retryCount) {
                            // 指定回数以下なら、指定秒数だけ間隔をあけてリトライ
                            return@flatMap Observable.timer(
                                (count * (RETRY_DELAY.toLong())),
                                TimeUnit.SECONDS
                            )
                                .toFlowable(BackpressureStrategy.LATEST)
                        } else {
                            // リトライカウントが閾値を超えたらFlowableエラーで落とす
                            Timber.w("リトライカウント上限、終了")
                            Flowable.error<Long>(error)
                        }
                    }
            }
    }


    fun <T : BaseEntity> applyResultTransform(): SingleTransformer<T, T> {
        return SingleTransformer {
            // subscribeOn reaches the upstream call, so the first request is made on an IO thread;
            // the flatMap below runs on the main thread.
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { ret ->
                    if (ret.showLog) {
                        Timber.i("ret is $ret")
                        Timber.i("ret.result is ${ret.result}")
                    }

                    if (ret.isResultSuccess) {
                        Single.just(ret)
                    } else {
                        // The entity's result becomes the ApiError code, while the description is
                        // always the same fixed text.
                        Single.error(ApiError(ret.result, "エラー"))
                    }
                }
        }
    }
}
