/*
 * Draws the lucky gift rules sheet: a centred title over rule text read from the shared config
 * data, with each separator from EmojiKeys replaced by an inline 15sp image. The text is split on
 * the separator and the pieces are joined back into one annotated string with an image placeholder
 * between them. The placeholder id then maps to the image composable. When the config or its rules
 * field is null, only the title is drawn.
 */
package com.example.config.dialog.gift.lucky

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.constants.EmojiKeys
import com.example.config.CommonConfig
import com.example.config.R

@Composable
fun LuckyGiftRuleContent() {
    // Only the top corners are rounded, and the two padding calls add 24dp on top and 20dp on each
    // side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xDB160D19),
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            )
            .padding(top = 24.dp)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题
        Text(
            text = stringResource(R.string.new_lucky_gift_rule_title),
            modifier = Modifier.Companion.fillMaxWidth(),
            color = Color.White,
            fontSize = 18.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_bold)),
            textAlign = TextAlign.Center
        )

        // 规则内容 - 解析newLuckyGiftRules字段，在分隔符位置添加图标
        val configData = CommonConfig.getInstance().getConfigData()
        val newLuckyGiftRules = configData?.newLuckyGiftRules

        if (newLuckyGiftRules != null) {
            // 按分隔符分割字符串
            val parts = newLuckyGiftRules.split(EmojiKeys.fireEmoji)
            // With no separator in the text, parts holds just the whole string and no image is
            // inserted.
            if (parts.isNotEmpty()) {
                val secondLine = parts[0] // 分隔符前面的内容

                val secondLine2 = if (parts.size > 1) parts[1] else "" // 分隔符后面的内容

                // 使用InlineTextContent在分隔符位置添加图标
                val annotatedString = buildAnnotatedString {
                    // 分隔符前面的内容
                    append(secondLine)

                    // 后面有内容时先插入图标
                    if (secondLine2.isNotEmpty()) {
                        // An image goes in front of a piece only when that piece is non-empty, so
                        // a trailing separator or two adjacent separators add no image. For
                        // example, "A<sep>B<sep>" splits into A, B and an empty piece, and renders
                        // as A, image, B.
                        appendInlineContent("imageId")
                        append(secondLine2)
                    }

                    // 其余分隔符同样处理
                    parts.drop(2).forEach { part ->
                        if (part.isNotEmpty()) {
                            // Pieces from the third on get the same treatment, each led by its own
                            // image.
                            appendInlineContent("imageId")
                            append(part)
                        }
                    }
                }

                // Every appendInlineContent call above uses the id imageId, so this one entry
                // serves every separator, and the two ids must stay identical.
                val inlineContent = mapOf(
                    "imageId" to InlineTextContent(
                        Placeholder(
                            width = 15.sp,
                            height = 15.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        // Whatever InlineImageFactory.create() draws fills each 15sp by 15sp
                        // placeholder, centred vertically on the text line.
                        InlineImageFactory.create()
                    }
                )

                Text(
                    text = annotatedString,
                    modifier = Modifier
                        .padding(top = 30.dp)
                        .fillMaxWidth(),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                    textAlign = TextAlign.Start,
                    inlineContent = inlineContent
                )
            }
        }
    }
}
