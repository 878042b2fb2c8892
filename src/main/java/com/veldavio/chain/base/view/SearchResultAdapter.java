/*
 * RecyclerView adapter that shows search results as one row per group, where each group is a list
 * of Search items. getItemViewType picks the row type from the category of the group's first item,
 * with FLASH, VIDEO and AUDIO recognised, anything else drawn as FLASH and an empty group drawn as
 * a divider, and onCreateViewHolder builds the matching holder from a shared section layout.
 * onBindViewHolder fills each section's container with up to four article rows or three audio or
 * video rows, highlights keyWord in titles, and wires each row to its detail screen and the
 * section's more link to SearchResultActivity. updateData swaps in new groups and a keyword and
 * redraws the whole list.
 */
package com.veldavio.chain.base.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.module.index.view.VideoDetailActivity;
import com.veldavio.chain.module.study.model.entity.Search;
import com.veldavio.chain.module.study.model.entity.SearchDivider;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
import com.veldavio.chain.module.study.view.AudioDetailActivity;
import com.veldavio.chain.module.study.view.SearchResultActivity;
import com.veldavio.chain.util.TextViewUtil;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.common.widget.ImageCacheView;

import java.util.List;

/**
 * @desc 多样式的adapter
 */

public class SearchResultAdapter extends RecyclerView.Adapter {


    /**
     * View-type ids returned by getItemViewType; they only need to differ from one another.
     */
    private static final int TYPE_NEWS = 0x56;
    private static final int TYPE_FLASH = 0x57;
    private static final int TYPE_VIDEO = 0x59;
    private static final int TYPE_AUDIO = 0x58;
    private static final int TYPE_DIVIDER = 0x55;
    /**
     * Used to inflate rows and to start every detail, login, advertisement and search activity.
     */
    private Activity activity;
    /**
     * One entry per adapter position; each inner list is one section, and an empty list, such as a
     * SearchDivider, gives a divider row.
     */
    private List<List<Search>> resultGroups;
    private FrescoCircleImageView coverView;
    /**
     * Null until updateData sets it; used for title highlighting and by the more links, which
     * ignore taps while it is empty.
     */
    private String keyWord;

    public SearchResultAdapter(Activity activity, List<List<Search>> resultGroups) {
        this.activity = activity;
        this.resultGroups = resultGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The section types share this layout; each holder's constructor finds its title, row
        // container and more link in it.
        View view = View.inflate(parent.getContext(), R.layout.rv_item_search_information_layout, null);

        switch (viewType) {
            case TYPE_DIVIDER:
                viewHolder = new DividerHolder(View.inflate(parent.getContext(), R.layout.rv_item_search_divider, null));
                break;
            case TYPE_NEWS:
                viewHolder = new NewsHolder(view);
                ((NewsHolder) viewHolder).itemContainer = view.findViewById(R.id.ll_item_layout);
                ((NewsHolder) viewHolder).titleView = view.findViewById(R.id.tv_tiltie);
                break;
            case TYPE_FLASH:
                viewHolder = new FlashHolder(view);
                ((FlashHolder) viewHolder).itemContainer = view.findViewById(R.id.ll_item_layout);
                ((FlashHolder) viewHolder).titleView = view.findViewById(R.id.tv_tiltie);
                break;
            case TYPE_AUDIO:
                viewHolder = new AudioHolder(view);
                ((AudioHolder) viewHolder).itemContainer = view.findViewById(R.id.ll_item_layout);
                ((AudioHolder) viewHolder).titleView = view.findViewById(R.id.tv_tiltie);
                break;
            case TYPE_VIDEO:
                viewHolder = new VideoHolder(view);
                ((VideoHolder) viewHolder).itemContainer = view.findViewById(R.id.ll_item_layout);
                ((VideoHolder) viewHolder).titleView = view.findViewById(R.id.tv_tiltie);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FlashHolder) {
            final TextView title = ((FlashHolder) holder).titleView;
            title.getPaint().setFakeBoldText(true);//加粗
            title.setText("资讯");
            int limit = 0;
            // Article sections show at most four rows: a group of 6 shows rows 0 to 3 plus the
            // more link, a group of 4 shows all four and hides the link. INVISIBLE keeps the
            // link's space, unlike the GONE used for audio and video.
            if (resultGroups.get(position).size() > 4) {
                ((FlashHolder) holder).moreContainer.setVisibility(View.VISIBLE);
                limit = 4;
            } else {
                ((FlashHolder) holder).moreContainer.setVisibility(View.INVISIBLE);
                limit = resultGroups.get(position).size();
            }
            ((FlashHolder) holder).itemContainer.removeAllViews();
            // The container is cleared before this loop because a recycled holder still carries
            // the rows of its previous group; without that, rows would pile up on each rebind.
            for (int i = 0; i < limit; i++) {
                Log.e("MultipleAdapter", i + "+++++++++++++FlashHolder+++++++++++++++++++" + position);
                final List<Search> searchList = resultGroups.get(position);
                final Search search = searchList.get(i);
                View view = View.inflate(activity, R.layout.information_item, null);
                TextView articleTitle = view.findViewById(R.id.article_title);
                TextView articleTime = view.findViewById(R.id.article_content);
                articleTitle.setText("");
                TextViewUtil.highlightText(search.getTitle(), keyWord, articleTitle);
                // The subtitle is the type name, two spaces, then the show time converted between
                // the two date patterns given.
                articleTime.setText(search.getTypeName() + "  " + DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", searchList.get(i).getShowTime()));
                // Child ids repeat across sections, since each is the row's index within its own
                // group.
                view.setId(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A row whose category is FLASH does nothing on tap; any other category
                        // opens the article detail with the item's id.
                        if (!"FLASH".equals(search.getCategory())) {

                            Intent articleDetail = new Intent(activity, ArticleDetailActivity.class);
                            articleDetail.putExtra("articleId", search.getId());
                            activity.startActivity(articleDetail);

                        }

                    }
                });
                ((FlashHolder) holder).itemContainer.addView(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            ((FlashHolder) holder).moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full result list for this keyword with type NEWS.
                    if (!TextUtils.isEmpty(keyWord)) {
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("keyWord", keyWord);
                        intent.putExtra("type", "NEWS");
                        activity.startActivity(intent);
                    }
                }
            });

        } else if (holder instanceof AudioHolder) {
            final TextView title = ((AudioHolder) holder).titleView;
            title.getPaint().setFakeBoldText(true);//加粗
            title.setText("音频");
            int limit = 0;
            // Audio and video sections show at most three rows: a group of 5 shows rows 0 to 2
            // plus the more link, a group of 2 shows both and removes the link with GONE.
            if (resultGroups.get(position).size() > 3) {
                ((AudioHolder) holder).moreContainer.setVisibility(View.VISIBLE);
                limit = 3;
            } else {
                ((AudioHolder) holder).moreContainer.setVisibility(View.GONE);
                limit = resultGroups.get(position).size();
            }
            ((AudioHolder) holder).itemContainer.removeAllViews();

            for (int i = 0; i < limit; i++) {
                Log.e("MultipleAdapter", i + "+++++++++++++AudioHolder+++++++++++++++++++" + position);
                List<Search> searchList = resultGroups.get(position);
                final Search search = searchList.get(i);
                View view = View.inflate(activity, R.layout.audio_item, null);
                FrescoCircleImageView imageView = view.findViewById(R.id.ivAudio);
                imageView.setImageSrc(search.getThumb());
                TextView articleTitle = view.findViewById(R.id.tvAudio);
                TextView articleTime = view.findViewById(R.id.tvTime);
                TextViewUtil.highlightText(searchList.get(i).getTitle(), keyWord, articleTitle);
                // Applied after highlighting, setting the title's VIP icon from the item's level.
                TextViewUtil.setVipIconVisibility(searchList.get(i).getLevel(), articleTitle, activity);
                articleTime.setText(DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", searchList.get(i).getShowTime()));
                view.setId(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Level 1 items are gated: a logged-out user is sent to login, a logged-in
                        // user whose member level is not VIP is sent to the advertisement page,
                        // and only otherwise does the detail open; each gate returns so the detail
                        // is not started as well.
                        if (search.getLevel() == 1) { //VIP
                            if (!UserSession.getInstance().isLoggedIn()) {
                                UserSession.getInstance().openLogin(activity);
                                return;
                            } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                Intent advertisement = new Intent(activity, AdvertisementActivity.class);
                                advertisement.putExtra("title", activity.getString(R.string.str_vip_coin));
                                advertisement.putExtra("adH5", "http://mobile.example/#/vip?userId=");
                                advertisement.putExtra("rich_content", "");
                                activity.startActivity(advertisement);
                                return;
                            }
                        }
                        Intent audioDetail = new Intent(activity, AudioDetailActivity.class);
                        audioDetail.putExtra("audioId", search.getId());
                        activity.startActivity(audioDetail);
                    }
                });
                ((AudioHolder) holder).itemContainer.addView(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ((AudioHolder) holder).moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(keyWord)) {
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("keyWord", keyWord);
                        // Opens the full result list for this keyword with type AUDIO.
                        intent.putExtra("type", "AUDIO");
                        activity.startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof VideoHolder) {

            final TextView title = ((VideoHolder) holder).titleView;
            title.getPaint().setFakeBoldText(true);//加粗
            title.setText("视频");

            int limit = 0;
            if (resultGroups.get(position).size() > 3) {
                ((VideoHolder) holder).moreContainer.setVisibility(View.VISIBLE);
                limit = 3;
            } else {
                ((VideoHolder) holder).moreContainer.setVisibility(View.GONE);
                limit = resultGroups.get(position).size();
            }
            ((VideoHolder) holder).itemContainer.removeAllViews();
            for (int i = 0; i < limit; i++) {
                Log.e("MultipleAdapter", i + "+++++++++++++VideoHolder+++++++++++++++++++" + position);
                List<Search> searchList = resultGroups.get(position);
                final Search search = searchList.get(i);

                View view = View.inflate(activity, R.layout.video_item, null);
                ImageCacheView imageView = view.findViewById(R.id.ivArticle);
                TextView articleTitle = view.findViewById(R.id.tv_tilte);


                // Level 1 shows the VIP icon and prefixes the title with eight spaces before
                // highlighting, so highlight positions are computed on the padded text.
                if (search.getLevel() == 1) {
                    view.findViewById(R.id.ivVIP).setVisibility(View.VISIBLE);//显示Icon
                    TextViewUtil.highlightText("        " + searchList.get(i).getTitle(), keyWord, articleTitle);
                } else {
                    view.findViewById(R.id.ivVIP).setVisibility(View.GONE); //隐藏Icon
                    TextViewUtil.highlightText(searchList.get(i).getTitle(), keyWord, articleTitle);
                }

                TextView articleTime = view.findViewById(R.id.tvTime);
                TextView videoTime = view.findViewById(R.id.tv_video_time);
                imageView.setImageSrc(searchList.get(i).getThumb());
                // Cover corners are rounded with a 5 dp radius converted to pixels for the screen
                // density.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(activity, 5.0F));
                imageView.getHierarchy().setRoundingParams(roundingParams);
                articleTime.setText(DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", searchList.get(i).getShowTime()));
                videoTime.setText(DateUtils.formatDuration(searchList.get(i).getDuration()));
                view.setId(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same VIP gate as the audio rows, ending in the video detail screen.
                        if (search.getLevel() == 1) {//----VIP

                            if (!UserSession.getInstance().isLoggedIn()) {//----未登录
                                UserSession.getInstance().openLogin(activity);
                                return;
                            } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {//----不是VIP
                                Intent advertisement = new Intent(activity, AdvertisementActivity.class);
                                advertisement.putExtra("title", activity.getString(R.string.str_vip_coin));
                                advertisement.putExtra("adH5", "http://mobile.example/#/vip?userId=");
                                advertisement.putExtra("rich_content", "");
                                activity.startActivity(advertisement);
                                return;
                            }
                        }

                        Intent videoDetail = new Intent(activity, VideoDetailActivity.class);
                        videoDetail.putExtra("videoId", search.getId());
                        activity.startActivity(videoDetail);
                    }
                });
                ((VideoHolder) holder).itemContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            ((VideoHolder) holder).moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(keyWord)) {
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("keyWord", keyWord);
                        // Opens the full result list for this keyword with type VIDEO.
                        intent.putExtra("type", "VIDEO");
                        activity.startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One row per group, dividers included.
        return resultGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty group has nothing to show, so it renders as a divider row too.
        int type = TYPE_DIVIDER;
        if (resultGroups.get(position).size() <= 0) {
            if (resultGroups.get(position) instanceof SearchDivider) {

                return TYPE_DIVIDER;
            }
        } else {

            // Only the first item decides the row type, so a mixed group is drawn with the layout
            // and tap rules of its first item's category.
            String searchType = resultGroups.get(position).get(0).getCategory();

            if ("FLASH".equals(searchType)) {
                return TYPE_FLASH;
            } else if ("VIDEO".equals(searchType)) {
                return TYPE_VIDEO;
            } else if ("AUDIO".equals(searchType)) {
                return TYPE_AUDIO;
            } else {
                // Any other category, including a null one, is drawn as the article row.
                return TYPE_FLASH;
            }
        }

        return type;
    }

    /**
     * Each section holder finds the title, the container that receives the rows and the more link
     * in the shared section layout.
     */
    class NewsHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemContainer;
        private LinearLayout moreContainer;
        private TextView titleView;


        public NewsHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_tiltie);
            itemContainer = view.findViewById(R.id.ll_item_layout);
            moreContainer = view.findViewById(R.id.ll_more);
        }
    }

    class AudioHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemContainer;
        private LinearLayout moreContainer;
        private TextView titleView;

        public AudioHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_tiltie);
            itemContainer = view.findViewById(R.id.ll_item_layout);
            moreContainer = view.findViewById(R.id.ll_more);
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemContainer;
        private LinearLayout moreContainer;
        private TextView titleView;


        public VideoHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_tiltie);
            itemContainer = view.findViewById(R.id.ll_item_layout);
            moreContainer = view.findViewById(R.id.ll_more);
        }
    }

    class FlashHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemContainer;
        private LinearLayout moreContainer;
        private TextView titleView;

        public FlashHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_tiltie);
            itemContainer = view.findViewById(R.id.ll_item_layout);
            moreContainer = view.findViewById(R.id.ll_more);
        }
    }

    /**
     * Divider rows have no bound views; onBindViewHolder matches none of its branches for them.
     */
    class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The previous list is cleared in place before the new one is swapped in, so any other holder
     * of that list sees it emptied; the same list passed again is kept. The keyword drives title
     * highlighting and the more links.
     */
    public void updateData(List<List<Search>> list, String keyWord) {
        if (resultGroups != list) {
            resultGroups.clear();
        }
        resultGroups = list;
        this.keyWord = keyWord;
        // A full refresh: every visible row is rebound, so each section's rows are rebuilt with
        // the new keyword.
        notifyDataSetChanged();
    }
}
