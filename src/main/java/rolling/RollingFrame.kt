package rolling

/**
 * What one column of the rolling text shows at a moment: the index of the character in its pool,
 * how far (0..1) it has moved on towards the next one, and the overall progress.
 */
data class RollingFrame(val currentIndex: Int, val offsetPercentage: Double, val progress: Double)
