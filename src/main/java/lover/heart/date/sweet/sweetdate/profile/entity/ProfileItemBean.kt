/*
 * Holds one row's data: an integer type code, an icon number, a title and a description, all fixed
 * when the bean is built. The companion exposes the type codes only through getters. A caller
 * builds a bean with one of those codes and later compares its type against the same getter to
 * decide which row it is. Because the class is Serializable, a bean can be passed or stored as a
 * whole.
 */
package lover.heart.date.sweet.sweetdate.profile.entity

import java.io.Serializable

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape.
 * Adding, removing or retyping a member makes beans serialized before the change fail to
 * deserialize.
 */
class ProfileItemBean: Serializable {
    /**
     * Meant to hold one of the companion's codes. Nothing checks it, so any Int is accepted, and a
     * value outside 0..22 matches no getter.
     */
    val type: Int
    val icon: Int
    val title: String
    val desc: String

    /**
     * This is the only constructor, and each of the four vals is assigned exactly once here, so a
     * bean cannot change after creation.
     */
    constructor(type: Int, icon: Int, title: String, desc: String) {
        this.type = type
        this.icon = icon
        this.title = title
        this.desc = desc
    }

    /**
     * Type codes for the type field. Each value in 0..22 is used once. Callers compare against
     * these getters, so renumbering changes which row a passed or stored bean matches.
     */
    companion object {
        /**
         * The codes are not in declaration order: SETTING is 1, SHARE 2, GOLD 3, LIKE 4 and
         * FEEDBACK 5, and everything below follows on from 6.
         */
        private val SETTING: Int = 1
        private val FEEDBACK: Int = 5
        private val SHARE: Int = 2
        private val GOLD: Int = 3
        private val LIKE: Int = 4

        private val ENTER: Int = 6
        private val SIGN_IN: Int = 7
        private val LOGIN_IN: Int = 8
        private val CLOCKING: Int = 9
        private val BACKPACK: Int = 10

        private val REWARD: Int = 11
        private val ASSISTANT: Int = 12
        private val VIP: Int = 13
        private val limit: Int = 14
        private val RewardTask: Int = 15
        private val GameCenter: Int = 16
        private val TransferAccount: Int = 17
        private val outfitStore: Int = 18
        private val fansGroup: Int = 19
        private val RoyalPass: Int = 20
        private val AIPhoto: Int = 21
        private val COUNTRY: Int = 22
        /** A row that opens nothing when tapped. */
        private val NO_ACTION: Int = 0

        /**
         * Each getter returns its private val unchanged. Being functions over vals, these codes
         * are not compile-time constants.
         */
        fun getLIKE(): Int{
            return LIKE
        }

        fun getSETTING(): Int{
            return SETTING
        }

        fun getGOLD(): Int{
            return GOLD
        }

        fun getSHARE(): Int{
            return SHARE
        }

        fun getFEEDBACK(): Int{
            return FEEDBACK
        }

        fun getENTER(): Int{
            return ENTER
        }

        fun getLOGIN_IN(): Int{
            return LOGIN_IN
        }

        fun getSIGN_IN(): Int{
            return SIGN_IN
        }

        fun getCLOCKING(): Int{
            return CLOCKING
        }

        fun getBACKPACK(): Int{
            return BACKPACK
        }

        fun getREWARD(): Int{
            return REWARD
        }

        fun getVIP(): Int{
            return VIP
        }

        fun getASSISTANT(): Int{
            return ASSISTANT
        }

        fun getLimit(): Int{
            return limit
        }

        fun getRewardTask(): Int{
            return RewardTask
        }

        fun getGameCenter(): Int{
            return GameCenter
        }

        fun getTransferAccount(): Int{
            return TransferAccount
        }

        fun getOutfitStore(): Int{
            return outfitStore
        }

        fun getFansGroup(): Int{
            return fansGroup
        }

        fun getRoyalPass(): Int{
            return RoyalPass
        }

        fun getAIPhoto(): Int{
            return AIPhoto
        }

        fun getCOUNTRY(): Int {
            return COUNTRY
        }

        fun getNO_ACTION(): Int {
            return NO_ACTION
        }
    }
}
