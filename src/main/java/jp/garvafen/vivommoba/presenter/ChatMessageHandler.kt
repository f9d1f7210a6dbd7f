/*
 * Contract for a server chat stream: open() yields an Observable of chat entities and close() ends
 * that stream.
 */
package jp.garvafen.vivommoba.presenter

import io.reactivex.Observable

import jp.garvafen.vivommoba.domain.entity.BaseChatEntity

/**
 * サーバーとのやりとりを行い, チャットメッセージ[ChatMessage]に処理を委譲する.
 * [ChatMessage]は, BaseChatEntity派生クラスとJSON文字列をやりとりする. JSON文字列と派生クラスの具体内容は開示されない.
 * [ChatMessage]に処理させたBaseChatEntity派生クラスをPublishSubjectに渡し, RxJavaから使えるようにする.
 */
interface ChatMessageHandler
{
    fun open(): Observable<BaseChatEntity>
    fun close()
}
