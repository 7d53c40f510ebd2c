/*
 * Collects window-layout updates: any update that lists a folding feature sets the caller's shared
 * boolean holder to true and marks the account foldable, and nothing here ever sets either back to
 * false.
 */
package lover.heart.date.sweet.sweetdate.landing

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import com.example.config.CommonConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * 折叠屏设备检测的 Flow 收集器
 */
class FoldingFeatureCollector(
    private val detected: Ref.BooleanRef
) : FlowCollector<WindowLayoutInfo> {

    private suspend fun collectLayoutInfo(it: WindowLayoutInfo) {
        // Several folding features in one layout just repeat the same two writes.
        for (feature in it.displayFeatures) {
            if (feature is FoldingFeature) {
                detected.element = true
                CommonConfig.AccountManager.getInstance().setFoldable(true)
            }
        }
    }

    override suspend fun emit(value: WindowLayoutInfo) {
        collectLayoutInfo(value)
    }
}
