/*
 * Converts between the chat protocol's JSON text and entity objects. It builds the subscribe and
 * unsubscribe requests for a fixed channel list, and maps each incoming message to an entity class
 * chosen by its "action" field. Entities for tips, stamps, comments and admin warnings get the
 * local id given at construction. Parse failures are logged and rethrown to the caller.
 */
package jp.garvafen.vivommoba.presenter

import com.google.gson.Gson

import jp.co.bravino.softphone.licom.JsonUtil
import jp.garvafen.vivommoba.domain.entity.BaseChatEntity
import jp.garvafen.vivommoba.domain.entity.ChatAdminWarningEntity
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.entity.ChatRoomInfoEntity
import jp.garvafen.vivommoba.domain.entity.ChatStampEntity
import jp.garvafen.vivommoba.domain.entity.ChatTipEntity

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * メッセージ処理クラス.
 *
 * 実装クラスは外部に開示されない. ここに実装があるだけなので, 直接利用してはならない.
 */
internal class ChatMessageImpl(private val localId : String, private val channelList: List<String>) : ChatMessage
{
    // Any exception from json2Entity, whether from JSONObject or from Gson, is logged and rethrown
    // unchanged to the handler.
    @Throws(JSONException::class)
    override fun onMessage(message: String): BaseChatEntity
    {
        Timber.v("onMessage=" + message)

        try
        {
            return json2Entity(message)
        }
        catch (e: Exception)
        {
            Timber.w(e)
            throw e
        }
    }

    override fun startMessage(): String
    {
        Timber.d( "." )

        // The map holds action "subscribe" and the whole channel list for JsonUtil to serialize.
        // stopMessage builds the same map with "unsubscribe", so start and stop always name the
        // same channels.
        val map = HashMap<String, Any>()
        map["action"] = "subscribe"
        map["channel"] = channelList
        return JsonUtil.toJsonString(map)
    }

    override fun stopMessage(): String
    {
        val map = HashMap<String, Any>()
        map["action"] = "unsubscribe"
        map["channel"] = channelList
        return JsonUtil.toJsonString(map)
    }

    @Throws(JSONException::class)
    private fun json2Entity(jsonString : String) : BaseChatEntity {
        val json: JSONObject
        try {
            // Text that is not a JSON object throws JSONException here, before any Gson parsing.
            json = JSONObject(jsonString)
        } catch (e: JSONException) {
            Timber.w(e)
            throw e
        }

        // json.get throws JSONException when "action" is absent. A non-string value becomes null
        // and falls through to the generic entity.
        val action = json.get("action") as? String
        Timber.d( "action=" + action )

        // Example: {"action":"stamp",...} becomes a ChatStampEntity with localId set, and
        // {"action":"room_info",...} becomes a ChatRoomInfoEntity without one.
        // "room_status_change" and any unlisted action fall back to BaseChatEntity.
        if (action != null)
        {
            when(action)
            {
                "room_info" -> {
                    // Each branch parses the whole original string again with a new Gson; the
                    // JSONObject is used only to read the action.
                    return Gson().fromJson<ChatRoomInfoEntity>(jsonString, ChatRoomInfoEntity::class.java)
                }

                "room_status_change" -> {
                    return Gson().fromJson<BaseChatEntity>(jsonString, BaseChatEntity::class.java)
                }

                "tip" -> {
                    val entity = Gson().fromJson<ChatTipEntity>(jsonString, ChatTipEntity::class.java)
                    entity.setLocalId(this.localId)
                    return entity
                }

                "stamp" -> {
                    val entity = Gson().fromJson<ChatStampEntity>(jsonString, ChatStampEntity::class.java)
                    entity.setLocalId(this.localId)
                    return entity
                }

                "comment" -> {
                    val entity = Gson().fromJson<ChatCommentEntity>(jsonString, ChatCommentEntity::class.java)
                    entity.setLocalId(this.localId)
                    return entity
                }

                "admin_warning" -> {
                    val entity = Gson().fromJson<ChatAdminWarningEntity>(jsonString, ChatAdminWarningEntity::class.java)
                    entity.setLocalId(this.localId)
                    return entity
                }

                // その他.
                else -> {}
            }
        }

        Timber.w( "unknown action=" + action )
        // An unrecognized action still yields an entity rather than an exception, so such a
        // message is emitted like any other.
        return Gson().fromJson<BaseChatEntity>(jsonString, BaseChatEntity::class.java)
    }

}
