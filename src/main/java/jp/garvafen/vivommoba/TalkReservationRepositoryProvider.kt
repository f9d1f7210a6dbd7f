/*
 * Supplies TalkReservationRepository to Koin in two forms: the internal provider returns
 * ApiTalkReservationRepository and the public one returns MockTalkReservationRepository, and both
 * disregard the scope and parameters they receive.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiTalkReservationRepository
import jp.garvafen.vivommoba.repository.TalkReservationRepository
import jp.garvafen.vivommoba.repository.MockTalkReservationRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TalkReservationRepositoryProvider :
    Function2<Scope, ParametersHolder, TalkReservationRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TalkReservationRepository {
        return ApiTalkReservationRepository
    }
}

/**
 * Register this instead of TalkReservationRepositoryProvider to use the mock repository.
 */
object MockTalkReservationRepositoryProvider : Function2<Scope, ParametersHolder, TalkReservationRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): TalkReservationRepository = MockTalkReservationRepository
}
