/*
 * Builds JPEG file paths under a "date" folder in the app's internal files directory, one
 * subfolder per folder name.
 */
package app.misc

import com.example.config.AppManager
import java.io.File

object FileUtil {

    private const val TAG = "FileUtil"
    private val rootDir =
        AppManager.appContext.filesDir?.absolutePath + File.separator + "date"

    /**
     * Creates the folder but not the file; for example ("icon", "42") gives
     * …/date/icon/IMG_42.jpg. Returns null only if an exception is thrown.
     */
    fun getImageFile(folderName: String, file: String): File? {
        try {
            val rootPath = rootDir + File.separator + folderName
            val folder = File(rootPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val fileName = "IMG_$file.jpg"
            return File(folder.absolutePath + File.separator + fileName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
