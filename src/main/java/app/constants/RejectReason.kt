package app.constants

object RejectReason {
    @JvmStatic
    fun pictureReason(): String = "picture_reason"
    @JvmStatic
    fun secondPictureReason(): String = "second_picture_reason"
    @JvmStatic
    fun firstReason(): String = "first_reason"
    @JvmStatic
    fun secondReason(): String = "second_reason"
    @JvmStatic
    fun FEMALE_HAS_NO_IMAGES_VIDEOS(): String = "female_has_no_images_videos"
    @JvmStatic
    fun SEX_PHOTOS_WITHOUT_FACE(): String = "sex_photos_without_face"
}
