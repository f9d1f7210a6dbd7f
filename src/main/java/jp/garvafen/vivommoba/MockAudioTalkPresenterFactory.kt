/*
 * A Koin definition that builds a new AudioTalkPresenter on each call from two caller-supplied
 * parameters and four dependencies resolved from the scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.presenter.AudioTalkPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockAudioTalkPresenterFactory : Function2<Scope, ParametersHolder, AudioTalkContract.Presenter> {
    /**
     * The caller must pass the View at position 0 and the Navigator at position 1, because
     * elementAt fails when a position is missing or holds another type. AccountRepository,
     * TalkingRepository, IncomingRepository and AppAvailableQueryService come from unqualified
     * scope bindings in that constructor order.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): AudioTalkContract.Presenter =
        AudioTalkPresenter(parameters.elementAt(0, AudioTalkContract.View::class),
                parameters.elementAt(1, AudioTalkContract.Navigator::class),
                scope.get(AccountRepository::class, null, null),
                scope.get(TalkingRepository::class, null, null),
                scope.get(IncomingRepository::class, null, null),
                scope.get(AppAvailableQueryService::class, null, null)
        )
}
