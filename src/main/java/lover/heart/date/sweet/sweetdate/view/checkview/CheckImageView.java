/*
 * A framed option tile that inflates check_image_view, binds an image, a text, a mask and a check
 * mark, and shows the mask and mark once tapped. A tap only moves the tile from unchecked to
 * checked and then notifies the registered CheckChangeListener. Further taps do nothing until
 * reset() clears the flag and hides the overlay again.
 */
package lover.heart.date.sweet.sweetdate.view.checkview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import ui.check.CheckChangeListener;

import com.example.config.view.RoundImageView;

import lover.heart.date.sweet.sweetdate.R;

public class CheckImageView extends FrameLayout {
    private RoundImageView optionImage;
    private AppCompatImageView checkView, maskView;
    private AppCompatTextView textView;

    private boolean checked;
    private CheckChangeListener listener;

    public CheckImageView(Context context) {
        this(context, null);
    }

    public CheckImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Children must exist before bindViews looks them up, so inflation comes first; the
        // one-argument constructor reaches here with null attributes.
        inflate(context, R.layout.check_image_view, this);
        bindViews();
    }

    private void hideOverlay() {
        maskView.setVisibility(GONE);
        checkView.setVisibility(GONE);
    }

    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard makes checking one-way: only the first tap after a reset fires the
                // listener, which receives the tapped view, this tile itself.
                if (!checked) {
                    checked = true;
                    showOverlay();
                    if (listener != null) listener.onCheckChanged(v);
                }
            }
        });
    }

    private void bindViews() {
        optionImage = (RoundImageView) findViewById(R.id.iv_option);
        checkView = (AppCompatImageView) findViewById(R.id.iv_check);
        maskView = (AppCompatImageView) findViewById(R.id.iv_mask);
        textView = (AppCompatTextView) findViewById(R.id.tv_text);
        initClickListener();
    }

    private void showOverlay() {
        maskView.setVisibility(VISIBLE);
        checkView.setVisibility(VISIBLE);
    }

    /**
     * Returns an empty string when the text child was not found in the inflated layout.
     */
    public String getTvtextStr() {
        if (textView != null) {
            return String.valueOf(textView.getText());
        } else {
            return "";
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Clears the flag without calling the listener, so callers get no notification for resets.
     */
    public void reset() {
        checked = false;
        hideOverlay();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setImage(int resId) {
        if (optionImage != null) {
            optionImage.setImageResource(resId);
        }
    }

    public void setOnCheckChangedCallback(CheckChangeListener listener) {
        this.listener = listener;
    }

    public void setTvText(String content) {
        if (textView != null) {
            // Concatenation with an empty string means a null argument is shown as the text null.
            textView.setText("" + content);
        }
    }
}
