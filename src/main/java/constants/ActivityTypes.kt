package constants

object ActivityTypes {
    const val invalidProps = "invalid_props"
}
