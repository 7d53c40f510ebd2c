package constants

object ActivityTypes {
    const val invalidProps = "Invalid props" // as BackpackMessages.invalidProps, which the card list reads
}
