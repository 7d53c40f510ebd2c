/*
 * Builds a circular avatar with a frame over it and a smaller companion badge, which is a frame
 * image plus a second circular avatar, all inflated from one layout. The frame is either a static
 * image loaded with Glide or a looping SVGA animation. XML attributes set the starting sizes, and
 * onMeasure later resizes the avatar and badge from those sizes, from the view's own measured
 * size, or from four fifths of its shorter side. Callers choose the frame source: setLevel and
 * setFrame use bundled drawables, while setFrameFromServer looks up an outfit by id and either
 * loads its image or preloads and plays its animation file. currentKey and an optional
 * caller-owned map of decoded animations carry state between the loading path, reset and
 * releaseAnim.
 */
package com.example.config.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.example.config.AnimFileManager;
import com.example.config.CacheKeyGlideUrl;
import com.example.config.CommonConfig;
import com.example.config.AppLogger;
import com.example.config.OutfitAnimationUtil;
import com.example.config.R;
import com.example.config.ThreadUtil;
import com.example.config.model.OutfitAnimationModel;
import com.example.config.view.svgaframe.SvgaCache;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AvatarFrameView extends ConstraintLayout {
    private static final String TAG = "AvatarFrameView";
    private RoundImageView mAvatarImg;
    private ImageView mFrameImg;
    private ImageView coupleFrame;
    private ImageView coupleAvatar;
    private SVGAImageView mSvgaView;
    /**
     * Sizes are in pixels from XML. Zero means unset: initAttr then leaves the layout sizes alone,
     * and onMeasure derives the avatar size from the view's own size instead.
     */
    private float frameWidth = 0;
    private float frameHeight = 0;
    private float avatarWidth = 0;
    private float avatarHeight = 0;
    private float avatarMarginTop = 0;
    /**
     * With attributes present, an unset isCenter reads as true. The single-argument constructor
     * never calls initAttr, so no top margin is applied there.
     */
    private boolean isCenter = false;
    private Context mContext;

    /**
     * Empty means no animation is recorded. It holds the SVGA URL after a successful decode, and a
     * static frame load, a failed decode or releaseAnim clears it.
     */
    private String currentKey = "";

    /**
     * These remember the size and ifEqualParent state from the last resize. The -1 start values
     * force the first measure pass to size the children.
     */
    private int lastSizedWidth = -1;
    private int lastSizedHeight = -1;
    private boolean lastSizedEqualParent = false;

    public AvatarFrameView(Context context) {
        super(context);
        init(context);
    }

    public AvatarFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttr(context, attrs);
    }

    public AvatarFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initAttr(context, attrs);
    }

    private void init(Context context) {
        mContext = context;
        // The layout is inflated with this view as root, so its children attach directly, and
        // every findViewById below depends on ids in that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_avatar_frame, this);
        mFrameImg = findViewById(R.id.frame_view);
        mAvatarImg = findViewById(R.id.avatar_view);
        mAvatarImg.isCircle(true);
        mSvgaView = findViewById(R.id.svga_frame_view);
        coupleFrame = findViewById(R.id.couple_frame);
        coupleAvatar = findViewById(R.id.couple_avatar);
    }

    /**
     * Frame and SVGA views get the same size so the animation covers the static frame exactly.
     * Badge views scale from the avatar size: a 100px avatar gives a 47*100/83.2 = 56px badge
     * frame and a 31*100/83.2 = 37px badge avatar.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarFrameView);
        frameWidth = typedArray.getDimension(R.styleable.AvatarFrameView_frameWidth, 0);
        frameHeight = typedArray.getDimension(R.styleable.AvatarFrameView_frameHeight, 0);
        avatarWidth = typedArray.getDimension(R.styleable.AvatarFrameView_avatarWidth, 0);
        avatarHeight = typedArray.getDimension(R.styleable.AvatarFrameView_avatarHeight, 0);
        avatarMarginTop = typedArray.getDimension(R.styleable.AvatarFrameView_avatarMarginTop, 0);
        isCenter = typedArray.getBoolean(R.styleable.AvatarFrameView_isCenter, true);
        typedArray.recycle();

        if (frameWidth > 0 && frameHeight > 0) {
            ViewGroup.LayoutParams layoutParamsFrame = mFrameImg.getLayoutParams();
            layoutParamsFrame.width = (int) frameWidth;
            layoutParamsFrame.height = (int) frameHeight;
            mFrameImg.setLayoutParams(layoutParamsFrame);

            ViewGroup.LayoutParams layoutParamsSvga = mSvgaView.getLayoutParams();
            layoutParamsSvga.width = (int) frameWidth;
            layoutParamsSvga.height = (int) frameHeight;
            mSvgaView.setLayoutParams(layoutParamsSvga);
        }

        if (avatarHeight > 0 && avatarWidth > 0) {
            ViewGroup.LayoutParams layoutParams = mAvatarImg.getLayoutParams();
            layoutParams.width = (int) avatarWidth;
            layoutParams.height = (int) avatarHeight;
            mAvatarImg.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams0 = coupleFrame.getLayoutParams();
            layoutParams0.width = (int) ((47 * avatarWidth) / 83.2);
            layoutParams0.height = (int) ((47 * avatarHeight) / 83.2);
            coupleFrame.setLayoutParams(layoutParams0);

            ViewGroup.LayoutParams layoutParams1 = coupleAvatar.getLayoutParams();
            layoutParams1.width = (int) ((31 * avatarWidth) / 83.2);
            layoutParams1.height = (int) ((31 * avatarHeight) / 83.2);
            coupleAvatar.setLayoutParams(layoutParams1);
        }

        if (!isCenter) {
            // The cast holds because children of a ConstraintLayout carry
            // ConstraintLayout.LayoutParams, a MarginLayoutParams subclass.
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) (mAvatarImg.getLayoutParams());
            layoutParams.topMargin = (int) avatarMarginTop;
            mAvatarImg.setLayoutParams(layoutParams);
        }
    }

    public RoundImageView getAvatarIv() {
        return mAvatarImg;
    }

    public SVGAImageView getFrameView() {
        return mSvgaView;
    }

    /**
     * The first super call learns this view's own measured size. The child layout params are then
     * adjusted from it, and the final super call measures again so the children use the new sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If any child lookup failed, only the first measure pass runs and the children are left
        // unsized.
        if (mAvatarImg == null) {
            return;
        }
        if (coupleFrame == null) {
            return;
        }
        if (coupleAvatar == null) {
            return;
        }
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        // setLayoutParams requests a new layout. Skipping when size and flag are unchanged stops
        // every measure from scheduling another one.
        if (w == lastSizedWidth && h == lastSizedHeight && ifEqualParent == lastSizedEqualParent) {
            return;
        }
        lastSizedWidth = w;
        lastSizedHeight = h;
        lastSizedEqualParent = ifEqualParent;
        // Three cases: fill the whole view, use the XML avatar size, or fall back to four fifths
        // of the shorter side.
        if (ifEqualParent) {
            ViewGroup.LayoutParams layoutParams = mAvatarImg.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            mAvatarImg.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams0 = coupleFrame.getLayoutParams();
            layoutParams0.width = (int) ((47 * w) / 83.2);
            layoutParams0.height = (int) ((47 * h) / 83.2);
            coupleFrame.setLayoutParams(layoutParams0);

            ViewGroup.LayoutParams layoutParams1 = coupleAvatar.getLayoutParams();
            layoutParams1.width = (int) ((31 * w) / 83.2);
            layoutParams1.height = (int) ((31 * h) / 83.2);
            coupleAvatar.setLayoutParams(layoutParams1);
        } else {
            if (avatarHeight > 0 && avatarWidth > 0) {
                ViewGroup.LayoutParams layoutParams = mAvatarImg.getLayoutParams();
                layoutParams.width = (int) avatarWidth;
                layoutParams.height = (int) avatarHeight;
                mAvatarImg.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams layoutParams0 = coupleFrame.getLayoutParams();
                layoutParams0.width = (int) ((47 * avatarWidth) / 83.2);
                layoutParams0.height = (int) ((47 * avatarHeight) / 83.2);
                coupleFrame.setLayoutParams(layoutParams0);

                ViewGroup.LayoutParams layoutParams1 = coupleAvatar.getLayoutParams();
                layoutParams1.width = (int) ((31 * avatarWidth) / 83.2);
                layoutParams1.height = (int) ((31 * avatarHeight) / 83.2);
                coupleAvatar.setLayoutParams(layoutParams1);
            } else {
                // Example: w=100, h=120 gives size 80, a badge frame of 47*80/83.2 = 45 and a
                // badge avatar of 31*80/83.2 = 29.
                int size = (int) ((4f * Math.min(w, h)) / 5f);
                ViewGroup.LayoutParams layoutParams = mAvatarImg.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                mAvatarImg.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams layoutParams0 = coupleFrame.getLayoutParams();
                layoutParams0.height = layoutParams0.width = (int) ((47 * size) / 83.2);
                coupleFrame.setLayoutParams(layoutParams0);

                ViewGroup.LayoutParams layoutParams1 = coupleAvatar.getLayoutParams();
                layoutParams1.height = layoutParams1.width = (int) ((31 * size) / 83.2);
                coupleAvatar.setLayoutParams(layoutParams1);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Clears the animation and the static frame only. The avatar and the companion badge keep
     * their images.
     */
    public void reset() {
        releaseAnim();
        if (mFrameImg != null) {
            mFrameImg.setImageDrawable(null);
        }
    }

    public void setFrame(int resId) {
        // Glide.with rejects a destroyed Activity with IllegalArgumentException, so a finishing or
        // destroyed host returns early and the catch below absorbs the same exception.
        if (mFrameImg == null || mContext == null || mSvgaView == null || (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))) {
            return;
        }
        try {
            // Showing the static frame hides the SVGA view but does not stop its animation.
            mFrameImg.setVisibility(View.VISIBLE);
            mSvgaView.setVisibility(View.GONE);
            Glide.with(mContext).load(resId).into(mFrameImg);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * When true, onMeasure sizes the avatar to the full view. The setter requests layout, and
     * because the flag is part of the onMeasure cache key, toggling it forces a resize.
     */
    private boolean ifEqualParent = false;

    public void setIfEqualParent(boolean equal) {
        this.ifEqualParent = equal;
        requestLayout();
    }

    public void setAvatar(String url) {
        if (mAvatarImg == null || mContext == null) {
            return;
        }
        // Unlike the frame setters, this has no Activity lifecycle check before calling
        // Glide.with.
        Glide.with(mContext).load(new CacheKeyGlideUrl(url)).transform(new CircleCropTransform(mContext)).into(mAvatarImg);
    }

    /**
     * The badge hides and clears when id is not positive, when no outfit matches, or when there is
     * neither an avatar string nor a positive default resource. Otherwise it shows the outfit's
     * image URL as the frame. The avatar comes from the URL, falling back to default_icon_round on
     * error, or from defaultRes.
     */
    public void setCpAvatar(int id, String avatar, int defaultRes) {
        if (mFrameImg == null || mContext == null || (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))) {
            return;
        }
        OutfitAnimationModel model = OutfitAnimationUtil.findOutfitById(id);
        if (id <= 0 || model == null || (((avatar == null || (avatar != null && avatar.isEmpty())) && defaultRes <= 0))) {
            coupleFrame.setVisibility(View.GONE);
            coupleAvatar.setVisibility(View.GONE);
            coupleFrame.setImageDrawable(null);
            coupleAvatar.setImageDrawable(null);
        } else {
            coupleFrame.setVisibility(View.VISIBLE);
            coupleAvatar.setVisibility(View.VISIBLE);

            final String cf = model.getImageUrl();
            try {
                //加载服务端头像框
                Glide.with(mContext).load(new CacheKeyGlideUrl(cf)).into(coupleFrame);
                //加载头像
                if (avatar != null && !avatar.isEmpty()) {
                    Glide.with(mContext).load(new CacheKeyGlideUrl(avatar)).error(R.drawable.default_icon_round)
                            .transform(new CircleCropTransform(mContext)).into(coupleAvatar);
                } else {
                    coupleAvatar.setImageResource(defaultRes);
                }
            } catch (Exception e) {
                AppLogger.info(TAG, e.getMessage());
            }
        }
    }

    /**
     * The empty avatar string means the badge appears only when defaultRes is positive. The main
     * frame is always the level-one drawable, whatever the id.
     */
    public void setFramePreview(int id, int defaultRes) {
        if (mFrameImg == null || mContext == null || (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))) {
            return;
        }

        setCpAvatar(id, "", defaultRes);

        mFrameImg.setVisibility(View.VISIBLE);
        mSvgaView.setVisibility(View.GONE);
        Glide.with(mContext).load(R.drawable.avatar_frame_level1).into(mFrameImg);
    }

    /**
     * The bundled badge frame is shown without an outfit lookup. The avatar rules are the same as
     * in setCpAvatar.
     */
    public void setDefaultCpFrame(String avatar, int defaultRes) {
        if (mFrameImg == null || mContext == null || coupleFrame == null || coupleAvatar == null || (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))) {
            return;
        }
        coupleFrame.setVisibility(View.VISIBLE);
        coupleAvatar.setVisibility(View.VISIBLE);

        coupleFrame.setImageResource(R.drawable.default_coouple_frame);
        //加载头像
        if (avatar != null && !avatar.isEmpty()) {
            Glide.with(mContext).load(new CacheKeyGlideUrl(avatar)).error(R.drawable.default_icon_round)
                    .transform(new CircleCropTransform(mContext)).into(coupleAvatar);
        } else {
            coupleAvatar.setImageResource(defaultRes);
        }
    }

    public void setAvatar(int resId) {
        if (mAvatarImg == null || mContext == null) {
            return;
        }
        Glide.with(mContext).load(resId).transform(new CircleCropTransform(mContext)).into(mAvatarImg);
    }

    public void setAvatarPadding(int padding) {
        if (mAvatarImg != null) {
            mAvatarImg.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * In these overloads, -1 and "" mark absent values. Each overload without a map passes null,
     * which makes the full method also update the companion badge.
     */
    public void setFrameFromServer(int id) {
        setFrameFromServer(id, -1, "");
    }

    public void setFrameFromServer(int id, int defaultRes, String avatar) {
        setFrameFromServer(id, defaultRes, avatar, -1, -1, null);
    }

    public void setFrameFromServer(int id, int defaultRes, int cpDefaultRes) {
        setFrameFromServer(id, defaultRes, "", cpDefaultRes, -1, null);
    }

    public void setFrameFromServer(int id, int myId, HashMap<Integer, SVGAVideoEntity> hashMap) {
        setFrameFromServer(id, -1, "", -1, myId, hashMap);
    }

    /**
     * The badge update passes defaultRes as setCpAvatar's outfit id and cpDefaultRes as its
     * fallback resource, and it runs only when hashMap is null. An id of zero or below clears the
     * frame and drops this view's map entry. An unknown outfit leaves the current display
     * unchanged.
     */
    public void setFrameFromServer(int id, int defaultRes, String avatar, int cpDefaultRes, int myId, HashMap<Integer, SVGAVideoEntity> hashMap) {
        if (mFrameImg == null || mContext == null || (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))) {
            return;
        }
        if (hashMap == null) {
            setCpAvatar(defaultRes, avatar, cpDefaultRes);
        }

        final OutfitAnimationModel model1 = OutfitAnimationUtil.findOutfitById(id);

        if (id <= 0) {
            reset();
            if (hashMap != null) {
                hashMap.remove(myId);
            }
            return;
        } else if (model1 == null) {
            return;
        }

        // An animation URL takes precedence over an image URL. The key is the id concatenated with
        // the user id string, so id 12 and user "345" give "12345"; loadAnimFile only checks that
        // it is non-empty.
        if (model1.getAnimationUrl() != null && !model1.getAnimationUrl().isEmpty()) {
            mFrameImg.setVisibility(View.GONE);
            mSvgaView.setVisibility(View.VISIBLE);
            loadAnimFile(id + CommonConfig.AccountManager.getInstance().getUserId(), model1, myId, hashMap);
        } else if (model1.getImageUrl() != null && !model1.getImageUrl().isEmpty()) {
            try {
                mFrameImg.setVisibility(View.VISIBLE);
                mSvgaView.setVisibility(View.GONE);
                Glide.with(mContext).load(new CacheKeyGlideUrl(model1.getImageUrl())).into(mFrameImg);
            } catch (IllegalArgumentException e) {
            }
            // Clearing the key stops a later animation request for the same outfit from being
            // treated as already loaded.
            currentKey = "";
        }
    }


    /**
     * With no map, a currentKey equal to the outfit id's string restarts the existing animation
     * from frame 0 instead of reloading. Otherwise the one-item list is preloaded, and the
     * completion posts playback to the main thread because playSvga touches views. It returns
     * Unit.INSTANCE to satisfy the Kotlin function type.
     */
    private void loadAnimFile(String key, final OutfitAnimationModel model, int myId, HashMap<Integer, SVGAVideoEntity> hashMap) {
        if (key == null || key.isEmpty() || mContext == null || model == null || model.getId() == null || model.getAnimationUrl() == null) {
            return;
        }
        if (currentKey.equals(model.getId().toString()) && hashMap == null) {
            mSvgaView.stepToFrame(0, true);
            return;
        }
        List<OutfitAnimationModel> data = new ArrayList<>();
        data.add(model);
        AnimFileManager.Companion.preload(mContext, data, () -> {
            ThreadUtil.runOnMainThread(() -> {
                playSvga(model.getAnimationUrl(), myId, hashMap);
            });
            return Unit.INSTANCE;
        });
    }

    private void playSvga(String svgaUrl, int myId, HashMap<Integer, SVGAVideoEntity> hashMap) {
        if (svgaUrl == null || svgaUrl.isEmpty() || mSvgaView == null) {
            return;
        }
        // The file path comes from the same URL-to-cache mapping that the preload step wrote to.
        final File svgaFile = new File(AnimFileManager.Companion.getCachePath(svgaUrl));
        try {
            SvgaCache.INSTANCE.loadAsync(mContext, svgaUrl, svgaFile, false, new Function1<SVGAVideoEntity, Unit>() {
                @Override
                public Unit invoke(SVGAVideoEntity videoItem) {
                    // A loop count of -1 repeats forever in the SVGA player, and stepToFrame(0,
                    // true) starts playback from the first frame. The decoded entity is stored
                    // under myId in the caller's map.
                    if (videoItem != null) {
                        mSvgaView.setLoops(-1);
                        mSvgaView.setVideoItem(videoItem);
                        mSvgaView.stepToFrame(0, true);
                        if (hashMap != null) {
                            hashMap.put(myId, videoItem);
                        }
                        currentKey = svgaUrl;
                    } else {
                        // A null decode deletes the cached file for that URL, removes this view's
                        // map entry and clears the key.
                        if (svgaUrl != null && !svgaUrl.isEmpty()) {
                            AnimFileManager.Companion.deleteCache(AnimFileManager.Companion.getCachePath(svgaUrl));
                        }
                        if (hashMap != null) {
                            hashMap.remove(myId);
                        }
                        currentKey = "";
                    }
                    return Unit.INSTANCE;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The level maps to a prefix string, then to a drawable. For example, level 13 falls in 11 to
     * 15 and shows avatar_frame_level2. Levels of 5 or below pass resource 0 to setFrame.
     */
    public void setLevel(int level) {
        //0-5级 ：无框
        //6-10： 等级1
        //11-15：等级2
        //16-20：等级3
        //21-25：等级4
        //26级及以上：等级5
        String levelPrefix;
        if (level <= 5) {
            levelPrefix = "none";
        } else if (level <= 10) {
            levelPrefix = "level1";
        } else if (level <= 15) {
            levelPrefix = "level2";
        } else if (level <= 20) {
            levelPrefix = "level3";
        } else if (level <= 25) {
            levelPrefix = "level4";
        } else {
            levelPrefix = "level5";
        }
        switch (levelPrefix) {
            case "level1":
                setFrame(R.drawable.avatar_frame_level1);
                break;
            case "level2":
                setFrame(R.drawable.avatar_frame_level2);
                break;
            case "level3":
                setFrame(R.drawable.avatar_frame_level3);
                break;
            case "level4":
                setFrame(R.drawable.avatar_frame_level4);
                break;
            case "level5":
                setFrame(R.drawable.avatar_frame_level5);
                break;
            default:
                setFrame(0);
                break;
        }
    }

    /**
     * The guardian frame replaces the level frame whenever isGuard is true.
     */
    public void setLevelWithGuard(int level, boolean isGuard) {
        if (!isGuard) {
            setLevel(level);
        } else {
            setFrame(R.drawable.avatar_frame_guardian);
        }
    }

    public void stopAnim() {
        if (mSvgaView != null) {
            mSvgaView.stopAnimation();
        }
    }

    /**
     * Besides stopping playback, this detaches the callback, drops the drawable and clears
     * currentKey, so the next loadAnimFile call decodes again instead of restarting.
     */
    public void releaseAnim() {
        if (mSvgaView != null) {
            mSvgaView.stopAnimation(false);
            mSvgaView.setCallback(null);
            mSvgaView.setImageDrawable(null);
        }
        currentKey = "";
    }
}
