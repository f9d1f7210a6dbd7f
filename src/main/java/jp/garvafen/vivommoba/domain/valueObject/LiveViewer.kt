/*
 * Holds one viewer record that Gson fills from JSON keys named by @SerializedName; fields missing
 * from the JSON keep their initial values. The counts are exposed as strings for display. Identity
 * rests only on memb_id, which drives equals and hashCode. makeMock fills in fixed sample values
 * derived from an index.
 */
package jp.garvafen.vivommoba.domain.valueObject

import com.google.gson.annotations.SerializedName

class LiveViewer {
    /**
     * memb_id as a decimal string. A record with no memb_id key keeps 0, so all such records
     * compare equal.
     */
    fun identifier(): String = member_id.toString()

    @SerializedName("profile_img")
    var profile_img: String = ""
        private set

    @SerializedName("nickname")
    var nickname: String = ""
        private set

    fun name(): String {
        return nickname
    }

    @SerializedName("age")
    private var age: String = ""

    @SerializedName("area_name")
    private var area_name: String = ""

    /**
     * Example: age "25" and area_name "Osaka" give "25 (Osaka)". Missing values give " ()".
     */
    fun ageAndArea(): String {
        return "${age} (${area_name})"
    }

    @SerializedName("po_girl_view")
    private var po_girl_view: Int = 0

    fun viewCount(): String {
        return "${po_girl_view}"
    }

    @SerializedName("po_girl_comment")
    private var po_girl_comment: Int = 0

    fun commentCount(): String {
        return "${po_girl_comment}"
    }

    @SerializedName("po_girl_stamp")
    private var po_girl_stamp: Int = 0

    fun stampCount(): String {
        return "${po_girl_stamp}"
    }

    @SerializedName("po_girl_tip")
    private var po_girl_tip: Int = 0

    fun tipCount(): String {
        return "${po_girl_tip}"
    }

    @SerializedName("po_girl_sum")
    private var po_girl_sum: Int = 0

    fun totalCount(): String {
        return "${po_girl_sum}"
    }

    @SerializedName("memb_id")
    private var member_id: Int = 0

    @SerializedName("kick_enabled")
    private var kick_enabled: Int = 0

    /**
     * Only the value 1 counts as kicked; 0 or any other number returns false.
     */
    fun kicked(): Boolean {
        return kick_enabled == 1
    }


    /**
     * Viewers match when their memb_id matches, whatever their other fields hold; the hash code
     * follows the same memb_id, so equal viewers meet in hash sets and maps.
     */
    override fun equals(other: Any?): Boolean = when (other) {
        is LiveViewer -> this.identifier() == other.identifier()
        else -> false
    }

    override fun hashCode(): Int = this.identifier().hashCode()

    /**
     * Example: index 3 gives member_id 3, counts 6, 8, 10, 12 and 14, and kick_enabled 1, so
     * kicked() is true. Even indexes give false. Mocks made with the same index are equal.
     */
    fun makeMock(index: Int) {
        member_id = index
        profile_img = "https://images.example/wp-content/uploads/2013/08/hot-air-balloon-pack-01.jpg"
        nickname = "テスト${index}"
        age = "${index}"
        area_name = "area${index}"
        po_girl_view = index + 3
        po_girl_comment = index + 5
        po_girl_stamp = index + 7
        po_girl_tip = index + 9
        po_girl_sum = index + 11
        kick_enabled = index % 2
    }
}
