package jp.garvafen.vivommoba.presenter

import jp.garvafen.vivommoba.domain.entity.BaseChatEntity

import org.json.JSONException

/**
 * メッセージのJSON文字列やBaseChatEntity派生クラスを扱う.
 */
interface ChatMessage
{
    /**
     * 開始時のメッセージを生成する.
     */
    fun startMessage() : String

    /**
     * 停止時のメッセージを生成する.
     */
    fun stopMessage() : String

    /**
     * メッセージを受けとった場合の処理.
     *
     * @param message メッセージ文字列.
     */
    @Throws(JSONException::class)
    fun onMessage(message: String) : BaseChatEntity
}
