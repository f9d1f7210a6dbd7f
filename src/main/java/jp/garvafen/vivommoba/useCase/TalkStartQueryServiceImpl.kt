/*
 * Assembles the data needed to start a WebRTC talk in three cases: an outgoing call to an existing
 * reservation ccid, an incoming call taken from the waiting-call record, and an outgoing call that
 * first creates a reservation from a number. Each path reads the account once, then chains RxJava
 * Singles in sequence: the reservation or incoming info, then the talk server pair, then the other
 * party's user record. The results are mapped into a VideoDto, SipDto or DmyDto. A failing Single
 * ends the chain with its error and skips the later lookups. The trailing boolean of each Dto is
 * true on both caller paths and false on the callee path.
 */
package jp.garvafen.vivommoba.useCase

import io.reactivex.Single

import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkReservationRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository
import jp.garvafen.vivommoba.repository.UserRepository
import jp.garvafen.vivommoba.service.WebRtcService

/**
 * Holds only injected repositories and no mutable state of its own, so each method builds an
 * independent chain.
 */
class TalkStartQueryServiceImpl(
        private val accountRepository: AccountRepository,
        private val talkReservationRepository: TalkReservationRepository,
        private val talkServerRepository: TalkServerRepository,
        private val incomingRepository: IncomingRepository,
        private val userRepository: UserRepository) : TalkStartQueryService {

    /**
     * Resolves a caller's start data for ccid. The reservation gives the sip record, and the talk
     * server lookup gives a pair whose first is the server and whose second carries po_now.
     * sip.idcode2 selects the user passed on as chara.
     */
    override fun getByCaller(ccid: String): Single<WebRtcService.Dto> {
        // The account is read when the method is called, not when the Single is subscribed, and
        // the same instance is captured by every nested lambda.
        val account = accountRepository.get()
        return talkReservationRepository
                .get(account, ccid)
                .flatMap { sip ->
                    talkServerRepository
                            .get(account, ccid)
                            .flatMap { talkInfo ->
                                userRepository
                                        .get(account, sip.idcode2)
                                        .map { chara ->
                                            val talkServer = talkInfo.first
                                            // Video is chosen by the server flag alone. The video
                                            // branch authenticates with the account's own idcode
                                            // and pass and targets sip.idcode2, so the sip tel
                                            // fields are not used there.
                                            if (talkServer.isVideoTalk)
                                                TalkStartQueryService.VideoDto(
                                                        talkServer.videoMessageParameter(
                                                                account.getIdcode(true),
                                                                account.getPass(true),
                                                                sip.idcode2,
                                                                ccid),
                                                        talkServer.videoPeerConnectionClientParameter,
                                                        ccid,
                                                        chara,
                                                        talkServer.remote_bandwidths,
                                                        talkServer.remote_bandwidths_str,
                                                        talkInfo.second.po_now,
                                                        true)
                                            else {
                                                // Members call from tel, others from tel2
                                                val tel = if (account.isMemb()) sip.tel else sip.tel2
                                                val pass = sip.pass
                                                // com_id always takes whichever sip field was not
                                                // used as tel. A member gets tel=sip.tel and
                                                // com_id=sip.tel2; a non-member gets tel=sip.tel2
                                                // and com_id=sip.tel.
                                                val com_id = if (account.isMemb()) sip.tel2 else sip.tel
                                                // com_id is passed twice: inside the SIP message
                                                // parameters and again as its own Dto field.
                                                TalkStartQueryService.SipDto(
                                                        talkServer.sipMessageParameter(tel, pass, com_id),
                                                        talkServer.audioPeerConnectionClientParameter,
                                                        ccid,
                                                        chara,
                                                        com_id,
                                                        talkInfo.second.po_now,
                                                        true)
                                            }
                                        }
                            }
                }
    }

    /**
     * Builds start data for the receiving side from the incoming record. Its cti_com_id plays the
     * role ccid has on the caller path, both for the server lookup and as the Dto's id, and
     * from_idcode selects the user.
     */
    override fun getByCallee(): Single<WebRtcService.Dto> {
        val account = accountRepository.get()
        return incomingRepository
                .get(account)
                .flatMap { waitingInfo ->
                    talkServerRepository
                            .get(account, waitingInfo.cti_com_id)
                            .flatMap { talkInfo ->
                                userRepository
                                        .get(account, waitingInfo.from_idcode)
                                        .map { chara ->
                                            val talkServer = talkInfo.first
                                            // This check runs before the video check, so an
                                            // account with linkedVivoProgram false always gets a
                                            // DmyDto built from SIP parameters, even when the
                                            // server reports a video talk.
                                            if (!account.linkedVivoProgram) {
                                                TalkStartQueryService.DmyDto(
                                                        talkServer.sipMessageParameter(waitingInfo.to_tel, waitingInfo.sip_pass, waitingInfo.sip_exten),
                                                        talkServer.audioPeerConnectionClientParameter,
                                                        waitingInfo.cti_com_id,
                                                        chara,
                                                        false)
                                            } else if (talkServer.isVideoTalk) {
                                                // The video parameters use the caller's from_idcode
                                                // as the remote id and cti_com_id as the talk id.
                                                TalkStartQueryService.VideoDto(
                                                        talkServer.videoMessageParameter(account.getIdcode(true), account.getPass(true), waitingInfo.from_idcode, waitingInfo.cti_com_id),
                                                        talkServer.videoPeerConnectionClientParameter,
                                                        waitingInfo.cti_com_id,
                                                        chara,
                                                        talkServer.remote_bandwidths,
                                                        talkServer.remote_bandwidths_str,
                                                        talkInfo.second.po_now,
                                                        false)
                                            } else {
                                                // Unlike getByCaller, there is no membership swap
                                                // here: to_tel, sip_pass and sip_exten are used as
                                                // stored, and sip_exten also fills the com_id field.
                                                TalkStartQueryService.SipDto(
                                                        talkServer.sipMessageParameter(waitingInfo.to_tel, waitingInfo.sip_pass, waitingInfo.sip_exten),
                                                        talkServer.audioPeerConnectionClientParameter,
                                                        waitingInfo.cti_com_id,
                                                        chara,
                                                        waitingInfo.sip_exten,
                                                        talkInfo.second.po_now,
                                                        false)
                                            }
                                        }
                            }
                }
    }

    /**
     * Creates a reservation for callNumber first, then runs the same reservation, server and user
     * lookups as getByCaller, keyed by the new reservation.id. Those reads therefore run only
     * after set has succeeded.
     */
    override fun getByDmyCaller(callNumber: String): Single<WebRtcService.Dto> {
        val account = accountRepository.get()
        // If set fails, nothing else is queried. The SIP parameters here use sip.tel and sip.tel2
        // without the membership swap, and the result is always a DmyDto whatever the server's
        // video flag.
        return talkReservationRepository
                .set(account, callNumber)
                .flatMap { reservation ->
                    talkReservationRepository
                            .get(account, reservation.id)
                            .flatMap { sip ->
                                talkServerRepository
                                        .get(account, reservation.id)
                                        .flatMap { talkInfo ->
                                            userRepository
                                                    .get(account, sip.idcode2)
                                                    .map { chara ->
                                                        TalkStartQueryService.DmyDto(
                                                                talkInfo.first.sipMessageParameter(sip.tel, sip.pass, sip.tel2),
                                                                talkInfo.first.audioPeerConnectionClientParameter,
                                                                reservation.id,
                                                                chara,
                                                                true)
                                                    }
                                        }
                            }
                }
    }
}
