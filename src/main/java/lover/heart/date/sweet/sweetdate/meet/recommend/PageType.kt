package lover.heart.date.sweet.sweetdate.meet.recommend

import app.analytics.UserSession

/**
 * The page name of each girl-list tab of the recommend screen.
 */
enum class PageType(val PAGE: String) {
    HOT(UserSession.hotPage),
    NEW(UserSession.newPage),
    POPULAR("popular_page"),
    LIKE(UserSession.likePage)
}
