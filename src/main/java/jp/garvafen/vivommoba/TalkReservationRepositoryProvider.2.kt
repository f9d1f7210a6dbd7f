package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.MockTalkReservationRepository
import jp.garvafen.vivommoba.repository.TalkReservationRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TalkReservationRepositoryProvider : Function2<Scope, ParametersHolder, TalkReservationRepository> {

    /**
     * Ignores scope and parameters; every call yields the same MockTalkReservationRepository
     * object.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): TalkReservationRepository = MockTalkReservationRepository
}
