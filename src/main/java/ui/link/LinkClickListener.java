package ui.link;

public interface LinkClickListener {
    /**
     * 处理各种点击事件
     *
     * @param url 点击事件的参数
     */
    boolean onSpanClick(String url);
}
