/*
 * Holds a character profile filled by Gson: name, image, memo, talk count, age, area and follow
 * state. Talk count and age are kept as Strings like the other text fields.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// 男性キャラビュー
class CharaViewEntity : BaseEntity(), Serializable {

    @SerializedName("follow")
    private var follow: Int = INT_NOT_INITIALIZED
    /**
     * True only for 1. An absent field leaves MIN_VALUE, so the result is false.
     */
    fun isFollow(): Boolean { return follow == 1}

    // ダミー
    fun makeMock() {
        // Fixed sample values for screens used without a server response.
        name = "ななし"
        image = "https://images.example/prf/2016/07/15/10/400/950bb0d9919682d0b9e6d8f52f4a568c.jpg"
        memo = "なめもめもももももおm"
        talk_cnt = "10000"

        follow = 1
        age = "999"
        area = "東京近郊"
    }

    @SerializedName("name")
    var name: String = ""
        private set
    @SerializedName("image")
    var image: String = ""
        private set
    @SerializedName("memo")
    var memo: String = ""
        private set
    @SerializedName("talk_cnt")
    var talk_cnt: String = ""
        private set
    @SerializedName("age")
    var age: String = ""
        private set
    @SerializedName("area")
    var area: String = ""
        private set

}
