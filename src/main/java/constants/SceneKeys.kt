package constants

object SceneKeys {
    const val authorScene = "author_scene"
}
