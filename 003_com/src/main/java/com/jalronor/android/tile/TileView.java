/*
 * Wraps one inflated tile layout and binds a TileData's title, subtitle, badge, overlay and
 * background into the layout's child views. Icon and cover bitmaps come from the activity
 * context's LRU cache or, on a miss, from ImageLoader2. bindTile must run before loadImages,
 * because loadImages does nothing until bound is set; recycle clears the views and state so the
 * wrapper can be bound again. Focus changes record the view and state, notify the listeners, and
 * post focusRunnable to scale the tile up or back down. Record tiles (-98, -99) and the
 * last-live-channel tile (-96) take separate text paths.
 */
package com.jalronor.android.tile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.context.ActivityContextManager;
import com.belnovio.android.context.BaseActivityContext;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

public final class TileView implements View.OnClickListener {

    /**
     * The data currently bound. recycle sets it to null, and the image callbacks then ignore late
     * results because they compare against this field.
     */
    public TileData tileData;
    private boolean focused;
    /**
     * Passed to ImageLoader2 with every request and appended to the image URL to build imageKey,
     * so set it before loadImages.
     */
    private int requestId;

    /**
     * The view from the latest focus change, read later by focusRunnable together with focused.
     */
    private View focusedView;
    /**
     * Reads focusedView and focused when it runs, not when it is posted, so after quick focus
     * toggles only the latest state is animated.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public final void run() {
            View areaView = focusedView;
            boolean focus = focused;

            if (areaView != null) {
                // Despite its name, width holds the view's height, so the tile grows by a fixed
                // scaled 20 units of height; for example, a height of 200 with scaleSize(20)
                // giving 20 yields 220 / 200 = 1.1.
                final int width = areaView.getHeight();
                final float scale = (width + DimenUtil.scaleSize(20)) * 1.0f / width;

                if (focus) {
                    // Raising the view lets the enlarged tile draw over its neighbours instead of
                    // being clipped under them.
                    areaView.bringToFront();
                    areaView.invalidate();
                    
                    // The selection listener hears only about gained focus; the unfocus branch
                    // below never calls it.
                    if(selectListener!=null){
                    	selectListener.onFocusChanged(focus);
                    }

                    // From API 14 the property animator changes the real scale, so later calls
                    // start from the current scale.
                    if (Build.VERSION.SDK_INT >= 14) {
                        areaView.animate().scaleX(scale).scaleY(scale).setDuration(50).start();
                    } else {
                        // The older view Animation does not change properties, so fillAfter keeps
                        // the last frame, and any running animation is cleared first so the two do
                        // not stack.
                        areaView.clearAnimation();
                        ScaleAnimation animation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(50);
                        animation.setFillAfter(true);
                        areaView.startAnimation(animation);
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= 14) {
                        areaView.animate().scaleX(1).scaleY(1).setDuration(50).start();
                    } else {
                        areaView.clearAnimation();
                        // The shrink starts from the computed scale rather than the current one,
                        // so a tile that was never enlarged still animates down from scale to 1.
                        ScaleAnimation animation = new ScaleAnimation(scale, 1.0f, scale, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(50);
                        animation.setFillAfter(true);
                        areaView.startAnimation(animation);
                    }

                    // Lets state-based drawables pick up the unfocused state after the shrink
                    // starts.
                    areaView.refreshDrawableState();
                }

            }
        }
    };

    // UI related
    private boolean bound = false;
    private boolean imageLoaded = false;
    /**
     * Built in loadImages as image plus requestId; for example, "a.jpg" with request 7 gives
     * "a.jpg7".
     */
    public String imageKey;
    
    public View itemView;
    private View descBgView;
    private ImageView iconView;
    private TextView titleView;
    // 底部描述信息的TextView
    private TextView subTitleView;
    private TextView countView;
    
    // 角标
    public TextView angleView;
    public ImageView bgImageView;
    public ImageView bgDescImageView;
    // tile背景，封面图片
    private ImageView tileBgView;
    private View overlayView;
    public View dividerView;
    
    // listener
    private TileListener listener;
    /**
     * Optional; notified only from focusRunnable, and only when focus is gained.
     */
    private SelectionListener selectListener = null;

    /**
     * Local and web results both go to onIconLoaded; errors are ignored, so the icon view keeps
     * whatever it showed before.
     */
    private ImageLoader2.OnImageLoadListener iconLoadListener = new ImageLoader2.OnImageLoadListener() {
        @Override
        public final void onImageLoadFromWeb(String imagePath, Bitmap bm, String tag) {
            onIconLoaded(bm, tag);
        }

        @Override
        public final void onImageLoadError(String imagePath) {

        }

        @Override
        public final void onImageLoadFromLocal(String imagePath, Bitmap bm, String tag) {
            onIconLoaded(bm, tag);
        }

    };

    /**
     * Same routing as the icon listener but into onBackgroundLoaded; a failed load leaves the
     * placeholder background in place.
     */
    private ImageLoader2.OnImageLoadListener backgroundLoadListener = new ImageLoader2.OnImageLoadListener() {
        @Override
        public final void onImageLoadFromLocal(String imagePath, Bitmap bm, String tag) {
            onBackgroundLoaded(bm, tag);
        }

        @Override
        public final void onImageLoadError(String imagePath) {

        }

        @Override
        public final void onImageLoadFromWeb(String imagePath, Bitmap bm, String tag) {
            onBackgroundLoaded(bm, tag);
        }
    };

    /**
     * A null itemView is accepted and leaves every child reference null with no listeners
     * attached. Each child may also be missing from a layout, since findViewById returns null, so
     * every later method checks each view before using it.
     */
    public TileView(View itemView) {
        this.itemView = itemView;
        if (this.itemView != null) {
            descBgView = itemView.findViewById(R.id.DescTitleBgView);
            iconView = (ImageView) itemView.findViewById(R.id.TileIconImageView);
            titleView = (TextView) itemView.findViewById(R.id.TileTitleTextView);
            subTitleView = (TextView) itemView.findViewById(R.id.TileDescTextView);
            countView = (TextView) itemView.findViewById(R.id.TileCountTextView);
            
            // 角标View和底部背景
            angleView = (TextView) itemView.findViewById(R.id.AngleTextView);
            bgImageView = (ImageView) itemView.findViewById(R.id.BgImageView);
            bgDescImageView = (ImageView) itemView.findViewById(R.id.BgDescImageView);
            overlayView = itemView.findViewById(R.id.OverlayView);
            dividerView = itemView.findViewById(R.id.TileDividerLineView);
            tileBgView = (ImageView) itemView.findViewById(R.id.TileBgView);
        }

        if (this.itemView != null) {
            this.itemView.setOnClickListener(this);
            
            // Only new-UI tiles react: pressing hides the overlay, and releasing, cancelling or
            // touching outside restores it. Returning false lets the click and focus handling
            // still run.
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (tileData != null && tileData.isNewVersionUI) {
                        int action = event.getAction();
                        
                        if (overlayView != null) {
                            if(action == MotionEvent.ACTION_DOWN){
                                overlayView.setVisibility(View.GONE);
                            } else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE
                                    || action == MotionEvent.ACTION_UP){
                                // The overlay bitmap is rebuilt from layerColor, passed as both
                                // colours, before the overlay is shown again; when layerColor is 0
                                // the existing background is kept.
                                if (tileData != null && tileData.layerColor != 0) {
                                    ImageUtil.setBackground(overlayView, TileData.getColorBitmap(
                                            tileData.colorOrientation, tileData.layerColor, tileData.layerColor,
                                            tileData.width, tileData.height, tileData.radii, 0, 0));
                                }
                                
                                overlayView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    
                    return false;
                }
            });
            
            // Selecting the text views lets marquee-ellipsized titles scroll while the tile has
            // focus, and the overlay is hidden exactly while the tile is focused.
            this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (subTitleView != null) {
                        subTitleView.setSelected(hasFocus);
                    }
                    if (titleView != null) {
                        titleView.setSelected(hasFocus);
                    }
                    
                    if (overlayView != null) {
                        if (tileData != null && tileData.layerColor != 0) {
                            ImageUtil.setBackground(overlayView, TileData.getColorBitmap(
                                    tileData.colorOrientation, tileData.layerColor, tileData.layerColor,
                                    tileData.width, tileData.height, tileData.radii, 0, 0));
                        }
                        
                        overlayView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                    }
                    
                    focusedView = v;
                    focused = hasFocus;
                    if (listener != null) {
                        if (hasFocus) {
                            listener.onTileFocus(TileView.this);
                        } else {
                            listener.onTileUnfocus();
                        }
                    }

                    // Removing the pending runnable before posting means a fast focus-out and
                    // focus-in produce one animation for the final state, and posting defers it
                    // until the focus dispatch has finished.
                    itemView.removeCallbacks(focusRunnable);
                    itemView.post(focusRunnable);
                }
            });
        }
    }

    /**
     * Takes effect only for loads started after this call, since loadImages reads the field when
     * it issues requests.
     */
    public final void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public final void setListener(TileListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // Non-focusable items ignore clicks, even with a listener set.
        if (listener != null && itemView.isFocusable()) {
            listener.onTileClick(this);
        }

    }

    /**
     * The item view must have been inflated with an Activity context, or the cast throws
     * ClassCastException; a null itemView gives null, and callers then skip caching and loading.
     */
    private BaseActivityContext getActivityContext() {
        return itemView != null ? ActivityContextManager.getContext((Activity) itemView.getContext()) : null;
    }

    /**
     * A null tile is ignored and the previous binding stays. New-UI tiles get text, badge and
     * overlay only and return early, leaving the background to loadImages. Other tiles pick a text
     * path by transfer value and then choose a placeholder background.
     */
    public final void bindTile(TileData tile) {
        if (tile != null) {
            tileData = tile;
            
            // 新版UI只处理文字
            if (tile.isNewVersionUI) {
                if (tile != null) {
                    
                    if (titleView != null) {
                        titleView.setText(Utility.checkNullString(tile.title));
                        titleView.setVisibility(View.VISIBLE);
                    }
                    
                    if (subTitleView != null) {
                        // Along with the subtitle's visibility, the bottom background and the
                        // divider line are shown only when there is a subtitle.
                        boolean isVisible = false;
                        if (Utility.stringIsEmpty(tile.subTitle)) {
                            subTitleView.setVisibility(View.GONE);
                            isVisible = false;
                            
                            updateBgVisibility(tile, isVisible);
                            
                            // 默认是隐藏的
                            if(dividerView != null){
                                dividerView.setVisibility(View.GONE);
                            }
                        } else {
                            isVisible = true;
                            subTitleView.setVisibility(View.VISIBLE);
                            subTitleView.setText(tile.subTitle);
                            
                            updateBgVisibility(tile, isVisible);
                            
                            if(dividerView != null){
                                dividerView.setVisibility(View.VISIBLE);
                            }
                        }
                        
                    }
                    
                    if (angleView != null) {
                        // 角标描述是圆角
                        if (!Utility.stringIsEmpty(tile.angle)) {
                            angleView.setText(tile.angle);
                            angleView.setVisibility(View.VISIBLE);
                            
                            // RoundRectShape takes eight values, an x and y radius for each of
                            // four corners, so all corners get the same scaled 24 radius.
                            int roundRadius = DimenUtil.scaleSize(24);
                            float[] radius = {roundRadius,roundRadius,roundRadius,
                                    roundRadius,roundRadius,roundRadius,
                                    roundRadius,roundRadius};
                            RoundRectShape roundRectShape = new RoundRectShape(radius,
                                    null, null);
                            ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
                            drawable.getPaint().setColor(tile.angleColor);
                            
                            // setBackground exists only from API 16, so older devices use the
                            // deprecated setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                angleView.setBackgroundDrawable(drawable);
                            } else {
                                angleView.setBackground(drawable);
                            }
                        } else {
                            angleView.setVisibility(View.GONE);
                        }
                    }
                    
                    if (overlayView != null) {
                        if (tile != null && tile.layerColor != 0) {
                            ImageUtil.setBackground(overlayView, TileData.getColorBitmap(
                                    tile.colorOrientation, tile.layerColor, tile.layerColor,
                                    tile.width, tile.height, tile.radii, 0, 0));
                        }
                        
                        // Matches the focus listener's rule, so a tile rebound while focused does
                        // not show its overlay.
                        overlayView.setVisibility(itemView.isFocused() ? View.GONE : View.VISIBLE);
                    }
                }
                
                // Setting bound here is what lets loadImages proceed for new-UI tiles.
                bound = true;
                return ;
            }
            
            // equals with an int literal compares against a boxed Integer, so only Integer values
            // -98 and -99 select the record path. textOnly is true so that images wait for
            // loadImages.
            if (tile.transferData != null && (tile.transferData.value.equals(-98) || tile.transferData.value.equals(-99))) {
                bindRecordTile(tile.transferData.value, true);
            } else if (tile.transferData != null && tile.transferData.value.equals(-96)) {
                /* 观看历史->最近看的直播频道 */
                showLastLiveChannel();
            } else {
                if (subTitleView != null) {
                    if (Utility.stringIsEmpty(tile.subTitle)) {
                        subTitleView.setVisibility(View.GONE);
                    } else {
                        subTitleView.setText(tile.subTitle);
                        subTitleView.setVisibility(View.VISIBLE);
                    }
                }

                if (titleView != null) {
                    if (Utility.stringIsEmpty(tile.title)) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setText(tile.title);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A tile with an image gets a translucent colour until the bitmap arrives. Without
            // one, a nonzero startColor draws a start-to-end colour bitmap; otherwise the default
            // bitmap is used.
            if (tile.hasImage() && tileBgView!=null) {
                tileBgView.setBackgroundColor(tileBgView.getContext().getResources()
                        .getColor(com.jalronor.android.v2.R.color.color_white_alpha_alpha10));
            } else if (tile.startColor != 0 && tileBgView!=null) {
                // 如果没有图片，则使用模拟的方式来展现
                ImageUtil.setBackground(tileBgView, TileData.getColorBitmap(
                        tile.colorOrientation, tile.startColor, tile.endColor,
                        tile.width, tile.height));
            } else if(tileBgView!=null){
                // 则直接进行默认图片处理
                ImageUtil.setBackground(tileBgView, TileData.getDefaultBackgroundBitmap(tile));
            }
            bound = true;
        }
    }

    /**
     * Clears text and images and drops the data and click listener, so late image callbacks and
     * clicks do nothing. BitmapRecycler is handed this tile, under which onBackgroundLoaded
     * registered derived bitmaps. The badge, overlay, divider and selectListener are not reset
     * here.
     */
    public final void recycle() {
        if (subTitleView != null) {
            subTitleView.setText("");
            subTitleView.setVisibility(View.GONE);
        }
        if (countView != null) {
            countView.setText("");
        }
        if (titleView != null) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
        if (iconView != null) {
            iconView.setImageDrawable(null);
        }

        if (tileBgView!=null) {
            tileBgView.setBackgroundResource(0);
        }
        
        tileData = null;
        listener = null;
        bound = false;
        imageLoaded = false;
        BitmapRecycler.recycle(this);
    }

    /**
     * Runs only after a bind and while data is present. viewTag is handed to ImageLoader2 with
     * each request.
     */
    public final void loadImages(String viewTag) {
        if (tileData != null && bound && !imageLoaded) {
            // New UI has no icon step. With no image it draws the colour or default bitmap; with
            // an image it shows the default bitmap as a placeholder while the cover loads.
            if (tileData.isNewVersionUI) {
                if (tileBgView != null) {
                    if (Utility.stringIsEmpty(tileData.image)) {
                        if (tileData.startColor != 0) {
                            ImageUtil.setBackground(tileBgView, TileData.getBackgroundBitmap(null, tileData));
                        } else {
                            ImageUtil.setBackground(tileBgView, TileData.getDefaultBackgroundBitmap(tileData));
                        }
                    } else {
                        imageKey = tileData.image + requestId;
                        
                        ImageUtil.setBackground(tileBgView, TileData.getDefaultBackgroundBitmap(tileData));
                        loadCachedImage(viewTag, tileData.image, WebVideo.getIconPath(tileData.image), requestId, backgroundLoadListener);
                    }
                }
                
                return ;
            }
            
            // Record tiles show their built-in icon only when there is no cover image; otherwise
            // the icon is hidden so the cover is not covered.
            if (tileData.transferData != null && (tileData.transferData.value.equals(-98) || tileData.transferData.value.equals(-99))) {
                {
                    if (iconView != null) {
                        if (Utility.stringIsEmpty(tileData.image)) {
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageResource(tileData.iconId);
                        } else {
                            iconView.setVisibility(View.INVISIBLE);
                        }
                    }
                    
                }
            } else {
                if (iconView != null) {
                    if (!Utility.stringIsEmpty(tileData.icon)) {
                    	String imgUrl = tileData.icon;
                    	String fileName = WebVideo.getIconPath(tileData.icon);
                        int requestId = this.requestId;
                        ImageLoader2.OnImageLoadListener loadListener = this.iconLoadListener;

                        // 判断缓存
                        if (getActivityContext() != null) {
                            if (getActivityContext().getLruCache(imgUrl) != null) {
                                onIconLoaded(getActivityContext().getLruCache(imgUrl), imgUrl);
                            } else {
                                // The penultimate argument is 1 on screens wider than 1280 on
                                // devices not marked low-end, and 2 otherwise; bitmaps are decoded
                                // as RGB_565.
                                ImageLoader2.getInstance().loadImage(
                                        viewTag,
                                        imgUrl,
                                        fileName,
                                        requestId,
                                        loadListener,
                                        (DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice()) ? 1 : 2,
                                        Bitmap.Config.RGB_565
                                );
                            }
                        }
                    } else if (tileData.iconId != 0) {
                        iconView.setImageResource(tileData.iconId);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
            }
                
            // For older tiles the cover loads whatever happened with the icon; for record tiles,
            // image was set from the record's icon in bindRecordTile.
            if (tileBgView!=null && !Utility.stringIsEmpty(tileData.image)) {
                loadCachedImage(viewTag, tileData.image, 
                        WebVideo.getIconPath(tileData.image), requestId, backgroundLoadListener);
            }
        }
    }

    /**
     * Drops results whose path no longer matches the bound tile's icon, as happens after recycle
     * or a rebind. A null bitmap hides the icon, and a good one is cached under its URL so the
     * next loadImages takes the cache branch.
     */
    private void onIconLoaded(Bitmap bm, String imagePath) {
        if (tileData != null && tileData.icon != null && tileData.icon.equals(imagePath)) {
            if (iconView != null) {
                if (bm != null) {
                    iconView.setImageBitmap(bm);
                    iconView.setVisibility(View.VISIBLE);
                    if (getActivityContext() != null) {
                        getActivityContext().putToLruCache(imagePath, bm);
                    }
                } else {
                    iconView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    /**
     * A cache hit always goes to onBackgroundLoaded, whatever listener is passed; the listener is
     * used only for a loader request on a miss.
     */
    private void loadCachedImage(String loaderTag, String key, String fileName, int requestId, ImageLoader2.OnImageLoadListener listener) {
        if (getActivityContext() != null) {
            if (getActivityContext().getLruCache(key) != null) {
                onBackgroundLoaded(getActivityContext().getLruCache(key), key);
            } else {
                ImageLoader2.getInstance().loadImage(
                        loaderTag,
                        key,
                        fileName,
                        requestId,
                        listener,
                        (DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice()) ? 1 : 2,
                        Bitmap.Config.RGB_565
                );
            }
        }
    }

    /**
     * getBackgroundBitmap may return the loaded bitmap itself or another one. If it is the same
     * bitmap it goes into bgDescImageView. Otherwise the result becomes tileBgView's background
     * and is registered with BitmapRecycler for this tile. Either way the original bitmap, not the
     * derived one, is cached under its path.
     */
    private void onBackgroundLoaded(Bitmap bm, String imagePath) {
        if (tileData != null && tileData.image != null && tileData.image.equals(imagePath)) {
            Bitmap bitmap = TileData.getBackgroundBitmap(bm, tileData);
            // 播放动画
            Animation fadeinAnim = AnimationUtils.loadAnimation(itemView.getContext(), android.R.anim.fade_in);
            
            if (bitmap != null && bitmap == bm && bgDescImageView != null) {
                bgDescImageView.setImageBitmap(bm);
                bgDescImageView.startAnimation(fadeinAnim);
            } else if (tileBgView != null) {
                ImageUtil.setBackground(tileBgView, bitmap);
                tileBgView.startAnimation(fadeinAnim);
                
                BitmapRecycler.add(this, bitmap);
            }
            
            if (getActivityContext() != null) {
                getActivityContext().putToLruCache(imagePath, bm);
            }
        }
    }

    /**
     * Only an Integer -96 selects the live-channel path; any other non-null value goes to
     * bindRecordTile, which treats everything but -98 as -99.
     */
    public final void bindTransferData(Object value) {
        if (value != null && value instanceof Integer && ((Integer) value).intValue() == -96) {
            /* 观看历史->最近看的直播频道 */
            showLastLiveChannel();
        } else if (value != null) {
            bindRecordTile(value, false);
        }
    }

    /**
     * Rebuilds a record tile from the stored record of its type. The image is cleared first so a
     * tile with no record falls back to its built-in icon and colour background. tileData must
     * already be bound, or nothing happens.
     */
    private void bindRecordTile(Object value, boolean textOnly) {
        if (value != null && tileData != null) {
            tileData.image = null;
            // Any value other than -98 maps to -99, including unrelated numbers such as 5.
            int recordType = value.equals(-98) ? -98 : -99;
            int recordVideoStringId = value.equals(-98) ? R.string.localrecordvideolist_myfavoite_title : R.string.localrecordvideolist_recently_title;
            WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(recordType);
            String desc = null;
            // With no stored record the subtitle shows the empty-state message for that type and
            // the count stays 0.
            if (webVideo == null) {
                desc = recordType == -98 ? Utility.getContext().getString(
                        R.string.label_no_myfavorite) : Utility
                        .getContext().getString(R.string.label_no_playhistory);
            }
            
            int timeCount = 0;
            if (webVideo != null) {
                timeCount = webVideo.episodeCount;
                // For example, name "A" with label "Ep 3" gives "A（Ep 3）" with full-width
                // parentheses; a missing label shows the name alone.
                desc = Utility.stringIsEmpty(webVideo.label)?Utility.checkNullString(webVideo.name):
                    Utility.checkNullString(webVideo.name)+"（"+webVideo.label+"）";
            	tileData.image = webVideo.icon;
            }
            
            if(descBgView!=null){
        		// The description background is shown only when there is both text and a cover
        		// image behind it.
        		if(Utility.stringIsEmpty(desc) || Utility.stringIsEmpty(tileData.image)){
        			descBgView.setVisibility(View.GONE);
        		}else{
        			descBgView.setVisibility(View.VISIBLE);
        		}
        	}
            
            if (subTitleView != null) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(Utility.checkNullString(desc));
            }
            if (countView != null) {
                countView.setVisibility(View.VISIBLE);
                // Counts of 100 or more show "99+", with the "+" (index 2 up to 3) raised and
                // resized, and extra right padding makes room for it. For example, 120 shows "99+"
                // and 99 shows "99".
                if (timeCount >= 100) {
                    countView.setPadding(0, 0, DimenUtil.scaleSize(15), 0);
                } else {
                    countView.setPadding(0, 0, 0, 0);
                }
                CharSequence c = timeCount >= 100 ? new SpannableString("99+") : String
                        .valueOf(timeCount);
                if (timeCount >= 100) {
                    ((Spannable) c).setSpan(new SuperscriptSpan(),2,3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ((Spannable) c).setSpan(new AbsoluteSizeSpan(DimenUtil.scaleSize(30)),2,3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                countView.setText(c);
            }

            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(recordVideoStringId);
            }

            // From bindTransferData (textOnly false) the icon and background are set now and the
            // tile is marked bound. From bindTile, bound and images are left to bindTile and
            // loadImages.
            if (!textOnly) {
                bound = true;

                if (iconView != null) {
                    if (Utility.stringIsEmpty(tileData.image)) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(tileData.iconId);
                    } else {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }

                if (tileBgView != null) {
                    if (Utility.stringIsEmpty(tileData.image)) {
                        // 如果没有图片，则使用模拟的方式来展现
                        if (tileData.startColor != 0) {
                            ImageUtil.setBackground(tileBgView, TileData.getColorBitmap(
                                    tileData.colorOrientation, tileData.startColor, tileData.endColor,
                                    tileData.width, tileData.height));
                        } else {
                            // 则直接进行默认图片处理
                            ImageUtil.setBackground(tileBgView, TileData.getDefaultBackgroundBitmap(tileData));
                        }
                    } else {
                        ImageUtil.setBackground(tileBgView, TileData.getDefaultBackgroundBitmap(tileData));
                        
                        // These loads use the class's simple name as the loader tag, not a
                        // caller's viewTag.
                        loadCachedImage(getClass().getSimpleName(), tileData.image, 
                                WebVideo.getIconPath(tileData.image), requestId, backgroundLoadListener);
                    }
                }
            }
        }
    }

    /**
     * The title prefers the formatted last saved channel title, falls back to the tile's own
     * title, and is hidden when both are empty.
     */
    private void showLastLiveChannel() {
        String lastLiveTitle = LiveChannelManager.getLastSavedLiveChannelTitle();

        if (titleView != null) {
            if (Utility.stringIsEmpty(lastLiveTitle) && (tileData==null||Utility.stringIsEmpty(tileData.title))) {
                titleView.setVisibility(View.GONE);
            } else {
                String text = String.format(titleView.getContext().getResources()
                        .getString(R.string.format_lastlivechannel),
                        lastLiveTitle);
                // When lastLiveTitle is empty, tileData is non-null here, because otherwise the
                // hiding branch above would have been taken.
                titleView.setText(Utility.stringIsEmpty(lastLiveTitle)?tileData.title:text);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        if (subTitleView != null) {
            if (tileData==null||Utility.stringIsEmpty(tileData.subTitle)) {
                subTitleView.setVisibility(View.GONE);
            } else {
                subTitleView.setText(tileData.subTitle);
                subTitleView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /** 
     * Tile的背景图片变化时需要处理的逻辑
     */
    private void updateBgVisibility(TileData tile, boolean hasDesc) {
        // The bottom background shows only for the Desc_bottom style with a non-empty subtitle,
        // and is hidden for every other style.
        if (bgImageView != null) {
            if (tile.style == TileData.TileStyle.Desc_bottom.getValue()) {
                bgImageView.setVisibility(hasDesc?View.VISIBLE:View.GONE);
            } else {
                bgImageView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The listener is kept across recycle and called on focus gain from focusRunnable.
     */
    public final void setSelectListener(SelectionListener listener) {
    	this.selectListener = listener;
    }
    
    /**
     * Callbacks for the tile's click and focus; onTileUnfocus carries no tile, so receivers must
     * track the focused tile themselves.
     */
    public interface TileListener {
        public void onTileClick(TileView tileView);

        public void onTileFocus(TileView tileView);
        public void onTileUnfocus();
    }

    public interface SelectionListener{
    	public void onFocusChanged(boolean hasFocus);
    }
}
