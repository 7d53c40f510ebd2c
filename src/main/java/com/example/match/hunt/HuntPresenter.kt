package com.example.match.hunt

/** What the swipe-card pages ask of their presenter ([HuntPresenter2]). */
interface HuntPresenter {
    /** Loads the next page of cards into the view. */
    fun loadList()

    /** Likes the author; the view hears the result, and the author may get a like message. */
    fun likeAuthor(authorId: String, authorName: String)

    /** Fetches the author's WhatsApp details for the view. */
    fun getWhatsapp(authorId: String)

    fun onDestroy()
}
