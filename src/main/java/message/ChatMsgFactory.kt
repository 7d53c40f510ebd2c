package message

import com.example.config.CommonConfig
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.FeedbackNode

/**
 * Messages the app writes itself into the feedback chat: the feedback account's answer to the
 * topic the user picked, with that topic's follow-up questions attached as its chips.
 */
object ChatMsgFactory {
    /**
     * The root of the feedback topics: the config's default feedback answer, with no sub-topics
     * of its own; null when the config has no answer.
     */
    @JvmStatic
    fun feedbackNode(): FeedbackNode? {
        val answer = CommonConfig.getInstance().getConfigData()?.feedbackDefaultMsg
        return if (answer.isNullOrEmpty()) null else FeedbackNode(ROOT_ID, answer, false, null)
    }

    private const val ROOT_ID = 0

    /**
     * The answer of topic nodeId (the root topic when null), from the feedback account, replying
     * to the message replyMsgId / replyMsgStr.
     */
    @JvmStatic
    fun createMsg(nodeId: Int?, replyMsgId: String, replyMsgStr: String): ChatItem {
        val root = feedbackNode()
        val node = if (nodeId == null) root else find(root, nodeId) ?: root
        val content = ChatContentModel()
        content.type = "text"
        content.text = node?.nodeShowTitle ?: ""
        val item = ChatItem()
        item.id = 0L
        item.msgType = "text"
        item.fromId = CommonConfig.getInstance().getFeedbackAuthorId()
        item.sendTime = System.currentTimeMillis()
        item.setContentModel(content)
        item.content = CommonConfig.getInstance().getGson()?.toJson(content)
        item.setReplyMsgId(replyMsgId)
        item.setReplyMsgStr(replyMsgStr)
        item.feedbackNode = node
        return item
    }

    private fun find(node: FeedbackNode?, id: Int): FeedbackNode? {
        if (node == null) return null
        if (node.id == id) return node
        node.subNodeItemList?.forEach { child -> find(child, id)?.let { return it } }
        return null
    }
}
