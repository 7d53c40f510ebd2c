package constants

import app.constants.IntStatusCodes

object RecommendAdapterTypes {
    /** The row type of a couple-space card in the recommend list (RecommendAdapter's codeFour). */
    const val coupleSpaceCard = IntStatusCodes.codeFour
}
