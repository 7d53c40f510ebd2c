package constants

object MomentsKeys {
    const val authorIdKey = "author_id_key"
    const val sourceKey = "source_key"
}
