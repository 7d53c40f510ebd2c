package constants

import app.constants.LoveLevelKeys

object SourceTypeKeys {
    /** An outfit sold for coins: the same key as [LoveLevelKeys.buyKey], which the outfit adapters compare. */
    const val buyKey = LoveLevelKeys.buyKey
}
