/*
 * Declares an asynchronous check, run against a view, that yields one of three transitions and a
 * URL that defaults to empty.
 */
package jp.garvafen.vivommoba.useCase

import io.reactivex.Single

import jp.garvafen.vivommoba.contract.BaseView

interface AppAvailableQueryService {
    enum class Transition { Nothing, DeviceSetting, AppStore}

    data class Dto(
        val transition: Transition,
        val url: String = ""
    )

    fun get(view: BaseView): Single<Dto>
}
