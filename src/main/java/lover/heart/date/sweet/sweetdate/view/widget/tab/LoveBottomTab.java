/*
 * Bottom navigation bar that builds one item view per TabEntity, each an equal share of the screen
 * width, and keeps the child at index i as the view for tab i. setTabEntities must run before the
 * per-tab setters, which find items with getChildAt(pos) and ignore positions outside the tab
 * list. Item taps only report the index to the OnTabSelectListener. Highlighting changes when
 * setCurrentTab swaps icons and title colors, and setShowBottomText toggles every title's
 * visibility.
 */
package lover.heart.date.sweet.sweetdate.view.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.config.AppLogger;

import tab.OnTabSelectListener;
import tab.TabEntity;

import java.util.ArrayList;

import lover.heart.date.sweet.sweetdate.R;
import com.example.config.SystemUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class LoveBottomTab extends LinearLayout {

    /**
     * Kept for inflating item layouts in setTabEntities after construction.
     */
    Context context;
    /**
     * Raw list of TabEntity objects; every read casts its elements back to TabEntity.
     */
    ArrayList tabs;
    /**
     * Off by default, so titles stay hidden until setShowBottomText(true) is called.
     */
    private boolean showBottomText = false;
    /**
     * Starts at 0 and is changed only by setCurrentTab, which rejects values outside the current
     * tab list.
     */
    private int currentTab=0;

    /**
     * 选中时的文字颜色
     */
    private int selectedColor = Color.rgb(198, 198, 198);
    /**
     * 不选中时的文字颜色
     */
    private int unselectedColor = Color.argb(102, 255,255,255);

    private void setTitleColor(AppCompatTextView title, boolean selected) {
        if (title == null) return;
        // Visibility is re-applied from showBottomText on every call, so each color update also
        // enforces the show/hide setting.
        title.setVisibility(showBottomText ? View.VISIBLE : View.GONE);
        title.setTextColor(selected ? selectedColor : unselectedColor);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.love_bottom_bar_layout, this, true);
    }

    ///更新字体颜色
    private void refreshTitles() {
        if (tabs == null) return;
        for (int i = 0; i < tabs.size(); i++) {
            View item = getChildAt(i);
            // Skips positions that have no child view instead of failing on them.
            if (item == null) continue;
            AppCompatTextView title = (AppCompatTextView) item.findViewById(R.id.home_title);
            setTitleColor(title, i == currentTab);
        }
        invalidate();
    }

    public String formatBadgeCount(int unreadCount) {
        // Caps badge text: 100 becomes "99+" while 99 stays "99"; negative values pass through
        // unchanged.
        if (unreadCount > 99) {
            return "99+";
        }
        return String.valueOf(unreadCount);
    }

    public void setLineVisible(int pos, boolean imglineVisible) {
        if (pos < 0) return;
        if (tabs == null || tabs.size() < 1 || pos > tabs.size() - 1) {
            return;
        }
        ((TabEntity) tabs.get(pos)).lineVisible = imglineVisible;
        View item = getChildAt(pos);
        if (imglineVisible) {
            item.findViewById(R.id.line).setVisibility(VISIBLE);
        } else {
            item.findViewById(R.id.line).setVisibility(GONE);
        }
        invalidate();
    }

    public void setUnreadCount(int pos, String msgUnreadCount) {
        if (pos < 0) return;
        if (tabs == null || tabs.size() < 1 || pos > tabs.size() - 1) {
            return;
        }
        View item = getChildAt(pos);
        AppCompatTextView unreadTextView = (AppCompatTextView) item.findViewById(R.id.unread);
        // Null or empty text hides the badge. Any other text must parse as an int or
        // Integer.parseInt throws NumberFormatException, and "150" is shown as "99+".
        if (!TextUtils.isEmpty(msgUnreadCount)) {
            unreadTextView.setVisibility(View.VISIBLE);
            unreadTextView.setText("" + formatBadgeCount(Integer.parseInt(msgUnreadCount)));
            invalidate();
        } else {
            unreadTextView.setVisibility(View.GONE);
            invalidate();
        }
    }


    public void setCurrentTab(int currentTab) {
        if (currentTab < 0) return;
        if (tabs == null || tabs.size() < 1 || currentTab > tabs.size() - 1) {
            return;
        }
        this.currentTab = currentTab;

        //更新
        for (int i = 0; i < tabs.size(); i++) {
            View item = getChildAt(i);
            ImageView iconView = (ImageView) item.findViewById(R.id.home_icon);
            AppCompatTextView title = (AppCompatTextView) item.findViewById(R.id.home_title);
            // The selected entry gets its selected icon and color and all others revert, so only
            // one tab is highlighted at a time.
            if (i == currentTab) {
                iconView.setImageResource(((TabEntity) tabs.get(i)).getSelectedIcon());
                setTitleColor(title, true);
            } else {
                iconView.setImageResource(((TabEntity) tabs.get(i)).getUnselectedIcon());
                setTitleColor(title, false);
            }
        }
        invalidate();

    }

    public void setShowBottomText(boolean showBottomText) {
        this.showBottomText = showBottomText;
        this.refreshTitles();
    }

    public void setTabEntities(ArrayList<TabEntity> tabs) {
        // Clearing first also drops the layout inflated by the constructors, so afterwards the
        // children are exactly the tab items; a null list leaves the bar empty.
        this.removeAllViews();
        this.tabs = tabs;

        if (tabs == null) return;

        for (int i = 0; i < tabs.size(); i++) {
            ConstraintLayout tabLayout = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(R.layout.love_bottom_bar_item, null);
            AppLogger.debug("testTab", "setTabEntities: " + ((TabEntity) tabs.get(i)).name + "," + ((TabEntity) tabs.get(i)).getUnselectedIcon());
            // Width is the screen width divided by the tab count, e.g. 1080 px over 4 tabs gives
            // 270 px each. Height is 55 dp converted to pixels.
            tabLayout.setLayoutParams(new LayoutParams(SystemUtil.INSTANCE.getScreenWidth(context) / tabs.size(), AutoSizeUtils.dp2px(context, 55.0f)));
            ImageView iconView = (ImageView) tabLayout.findViewById(R.id.home_icon);

            AppCompatTextView unreadTextView = (AppCompatTextView) tabLayout.findViewById(R.id.unread);
            AppCompatTextView title = (AppCompatTextView) tabLayout.findViewById(R.id.home_title);
            View clickArea = tabLayout.findViewById(R.id.click_area);
            //文字
            title.setText(((TabEntity) tabs.get(i)).getTitle());
            //图标
            iconView.setImageResource(((TabEntity) tabs.get(i)).getUnselectedIcon());
            setTitleColor(title, i == currentTab);
            // The position comes from the tag set below rather than the loop variable. The
            // listener decides whether to call setCurrentTab, since a tap changes no highlighting
            // here.
            clickArea.setOnClickListener(v -> {
                int position = (int) v.getTag();
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(position);
                }
            });
            tabLayout.setTag(i);
            clickArea.setTag(i);
            addView(tabLayout, i);
        }
        invalidate();
    }


    public LoveBottomTab(Context context) {
        super(context);
        this.context=context;
        inflateLayout(context);
    }

    public LoveBottomTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflateLayout(context);
    }

    public LoveBottomTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        inflateLayout(context);
    }

    /**
     * May stay null, in which case item taps have no effect.
     */
    OnTabSelectListener tabSelectListener;

    public void setTabSelectListener(OnTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }
}
