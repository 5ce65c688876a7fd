/*
 * Fills one program-list cell whose look depends on the ProgramsAdapter.ProgramType ordinal passed
 * in. The constructor finds the child views, sizes the image area by type and installs a
 * long-click hook that asks a PositionFilter. bind stores the data and fills the views:
 * MListItemData for web videos, albums, search albums and topics, ITVSearchResultItem for short
 * videos. Both paths end in loadImage, which tags the ImageView with url plus index and hands the
 * fetch to ImageLoader2. needsImageLoad and reloadImage reuse the stored data, so they act only
 * after a bind with an MListItemData.
 */
package com.jalronor.android.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.plugin.ITVSearchResultItem;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;

import org.json.JSONObject;

public final class MediaItemHolder extends ClickableHolder {

    private ImageView thumbView;
    private TextView titleView;
    private TextView descView;
    private TextView authorView;
    private RelativeLayout imageLayout;
    private ImageView angleView;
    private View bgView;
    /**
     * Last non-null item given to bind; read later by needsImageLoad and reloadImage.
     */
    private Object data;
    /**
     * Compared against ProgramType ordinals, so it must come from the same enum order.
     */
    private int viewType;
    /**
     * Set through setLongClickListener; while it is null, long presses are not consumed.
     */
    private MoliRecyclerView.PositionFilter longClickListener = null;

    public MediaItemHolder(View view, MoliRecyclerView.ItemFocusListener listener, int itemViewType) {
        super(view, listener);

        viewType = itemViewType;
        if (view != null) {
            thumbView = (ImageView) view.findViewById(R.id.ThumbImageView);
            angleView = (ImageView)view.findViewById(R.id.AngleImageView);
            bgView = view.findViewById(R.id.BgView);
            titleView = (TextView) view.findViewById(R.id.TitleTextView);
            descView = (TextView) view.findViewById(R.id.DescTextView);
            authorView = (TextView)view.findViewById(R.id.AuthorTextView);
            imageLayout = (RelativeLayout)view.findViewById(R.id.ImageLayout);
            // If ImageLayout is absent, sizing is skipped but the long-click hook is still
            // installed.
            if (imageLayout != null) {
                int w = 0;
                int h = 0;
                // Sizes are design pixels passed through DimenUtil.scaleSize; the title gets the
                // image width so both line up.
                if (viewType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                    // Example: a WebVideos cell gets an image area of scaleSize(240) by
                    // scaleSize(360), and its title is scaleSize(240) wide.
                    w = 240;
                    h = 360;
                } else if (viewType == ProgramsAdapter.ProgramType.Albums.ordinal() || viewType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal() || viewType == ProgramsAdapter.ProgramType.Topic.ordinal()) {
                    w = 414;
                    h = 204;
                } else if (viewType == ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
                    w = 246;
                    h = 183;
                }
                // unknown view types keep their layout and get no long-click handler
                if (w == 0)
                    return;
                // The params object from getLayoutParams is changed in place, so no
                // setLayoutParams call follows.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                lp.width = DimenUtil.scaleSize(w);
                lp.height = DimenUtil.scaleSize(h);
                if (titleView != null) {
                    lp = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
                    lp.width = DimenUtil.scaleSize(w);
                }
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning the filter's answer lets it decide whether the long press is
                    // consumed.
                    if (longClickListener != null)
                        return longClickListener.accept(getPosition());
                    return false;
                }
            });
        }
    }
    /**
     * A null data returns before this.data is overwritten, so the previous item stays stored.
     */
    public void bind(int position, ViewGroup listView, Object data) {
        if (data == null)
            return;
        this.data = data;

        // Topic is handled here with the MListItemData path; any other view type than these four
        // and ShortVideos binds nothing.
        if (viewType == ProgramsAdapter.ProgramType.WebVideos.ordinal() || viewType == ProgramsAdapter.ProgramType.Topic.ordinal()
                || viewType == ProgramsAdapter.ProgramType.Albums.ordinal() || viewType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal()) {
            if (this.data == null || listView == null)
                return;
            MListItemData item = null;
            if (this.data instanceof MListItemData) {
                item = (MListItemData) this.data;
            }
            if (item == null)
                return;
            if(angleView != null) {
                // The "new" badge takes precedence over the video-type icon; only a positive
                // resource id from getVideoTypeIcon shows an icon.
                if(item.isNew) {
                    angleView.setVisibility(View.VISIBLE);
                    angleView.setImageResource(R.drawable.icon_new);
                }
                else {
                    int resId = DimenUtil.getVideoTypeIcon(item.vd);
                    if(resId > 0) {
                        angleView.setVisibility(View.VISIBLE);
                        angleView.setImageResource(resId);
                    }
                    else
                        angleView.setVisibility(View.GONE);
                }
            }
            if (titleView != null) {
                // A non-empty keyIndex selects the spannable title built by the item; otherwise
                // the plain title is shown.
                if(item.keyIndex != null && item.keyIndex.length > 0)
                    titleView.setText(item.getNameSpannableString(titleView.getContext()));
                else
                    titleView.setText(item.title);
            }
            // Only WebVideos shows the label strip, and bgView follows descView's visibility;
            // every other type in this branch hides bgView.
            if (viewType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                if (descView != null) {
                    if (Utility.stringIsEmpty(item.label)) {
                        descView.setVisibility(View.GONE);
                        if (bgView != null)
                            bgView.setVisibility(View.GONE);
                    } else {
                        descView.setVisibility(View.VISIBLE);
                        descView.setText(item.label);
                        if (bgView != null)
                            bgView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (viewType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                if (bgView != null)
                    bgView.setVisibility(View.GONE);
            } else if (viewType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal()) {
                if (bgView != null)
                    bgView.setVisibility(View.GONE);
            } else {
                if (bgView != null)
                    bgView.setVisibility(View.GONE);
            }
            if (thumbView != null)
                loadImage(listView, item.imgUrl, thumbView, position);
        } else if (viewType == ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
            if (this.data == null || !(this.data instanceof ITVSearchResultItem))
                return;
            ITVSearchResultItem item = (ITVSearchResultItem) this.data;
            JSONObject jobj = item.getExtraInfo();
            String author= "", duration = "";
            // Missing keys or a JSON error leave the remaining fields as empty strings; a failure
            // on duration keeps an author already read.
            try {
                if(jobj != null && jobj.length() > 0) {
                    if(jobj.has("srcShortUrlExt"))
                        author = jobj.getString("srcShortUrlExt");
                    if(jobj.has("duration"))
                        duration = jobj.getString("duration");
                }
            } catch (Exception e) {

            }
            String title = item.getTitle();
            if(authorView != null) {
                authorView.setText(author);
                authorView.setVisibility(View.VISIBLE);
            }
            if(descView != null) {
                descView.setText(duration);
                descView.setVisibility(View.VISIBLE);
            }
            if(titleView != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            // This branch only shows bgView when some text is present; it never hides it here.
            if(bgView != null) {
                if (!TextUtils.isEmpty(author) || !TextUtils.isEmpty(duration) || !TextUtils.isEmpty(title))
                    bgView.setVisibility(View.VISIBLE);
            }
            if (thumbView != null)
                loadImage(listView, item.getPic(), thumbView, position);
        }
    }

    /**
     * Skips work only when index is 0 and the view already carries the same tag. Example: url "x"
     * at index 0 gives tag "x0"; a second bind of "x" at 0 returns early, while any other index
     * loads again.
     */
    private static void loadImage(ViewGroup parentView, String url, ImageView view, int index) {
        if(view == null)
            return;

        boolean reload = true;
        String imgTag = url + index;
        if (index == 0 && imgTag.equals(view.getTag())) {
            reload = false;
        }
        if (reload == false) {//图片没有变，不需要重新加载。
            return;
        }
        // The tag is set before the load starts, so the next bind compares against this request.
        view.setTag(imgTag);
        // quality 1 on large screens unless the device is flagged as low-end, otherwise 2
        ImageLoader2.getInstance().loadImage(parentView, view, url, WebVideo.getIconPath(url), index, R.drawable.programslist_item_default_bg, true, (DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice()) ? 1 : 2, Bitmap.Config.RGB_565);
    }

    /**
     * Only MListItemData is checked; any other bound data reports that no load is needed.
     */
    public boolean needsImageLoad() {
        if (this.data == null)
            return false;

        MListItemData item = null;
        if (this.data instanceof MListItemData) {
            item = (MListItemData) this.data;
        }
        if (item == null)
            return false;
        // Asks the loader whether this thumbView already shows item.imgUrl.
        return !ImageLoader2.getInstance().isImageLoaded(thumbView, item.imgUrl);

    }
    /**
     * Uses getPosition() as the index; for any index but 0 this always starts a new load.
     */
    public void reloadImage(ViewGroup listView) {
        if (this.data == null)
            return;

        MListItemData item = null;
        if (this.data instanceof MListItemData) {
            item = (MListItemData) this.data;
        }

        // Needs both a thumb view and MListItemData data; a short-video item is never reloaded
        // here.
        if (thumbView != null && item != null)
            loadImage(listView, item.imgUrl, thumbView, getPosition());
    }

    /**
     * Replaces any earlier filter; passing null stops long presses from being consumed.
     */
    public void setLongClickListener(MoliRecyclerView.PositionFilter listener) {
        longClickListener = listener;
    }
}
