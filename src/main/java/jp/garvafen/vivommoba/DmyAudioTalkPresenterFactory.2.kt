package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.presenter.DmyAudioTalkPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DmyAudioTalkPresenterFactory : Function2<Scope, ParametersHolder, DmyAudioTalkContract.Presenter> {

    /**
     * Parameter order is fixed: the view at index 0, then the navigator. The account, talking and
     * incoming repositories and the availability query service must all be resolvable from this
     * scope.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        DmyAudioTalkPresenter(
            parameterHolder.elementAt(0, DmyAudioTalkContract.View::class),
            parameterHolder.elementAt(1, DmyAudioTalkContract.Navigator::class),
            scope.get<AccountRepository>(),
            scope.get<TalkingRepository>(),
            scope.get<IncomingRepository>(),
            scope.get<AppAvailableQueryService>()
        )
}
