package constants

/** The pay page's type code that AddFragment reads back as its pop-up layout. */
object CodeStatus {
    const val PAY_SUCCESS_CODE3 = 3
}
