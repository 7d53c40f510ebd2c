package constants

object RecommendAdapterTypes {
    const val coupleSpaceCard = "couple_space_card"
}
