package com.example.other.author

/** Ends the "no page after this one" shake of the top pager the same way as the one before the first page. */
typealias RightAnimatorListener = LeftAnimatorListener
