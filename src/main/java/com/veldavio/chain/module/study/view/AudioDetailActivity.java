/*
 * Plays one audio with MediaPlayer above its comment list and steps through a playlist. The detail
 * request returns the stream address; prepare resets the player and prepares it asynchronously,
 * and onPrepared starts playback. Every change of audio therefore runs loadAudio, showAudioDetail,
 * prepare, then onPrepared. The prepared flag gates play, pause, seeking and the once-a-second
 * progress loop on the main handler. The playlist comes with the Intent or is loaded by category,
 * and every move within it, auto-advance included, passes the member gate first.
 */
package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.module.study.model.entity.AudioDetail;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.presenter.AudioPresenter;
import com.veldavio.chain.module.study.view.callback.AudioDetailView;
import com.veldavio.chain.util.LayoutUtil;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.ImageCacheView;

import java.io.IOException;
import java.util.List;

/**
 * 音频详情 / player. Extras: "audioId", optionally the playlist "listAudio" with "playPos", and
 * "typeId" (the playlist is then loaded when none was passed). Plays through MediaPlayer; comments
 * (paged), comment and reply, like, collect and share as on the article screen. Un-collecting
 * returns RESULT_OK with "audioId".
 */
public class AudioDetailActivity extends CommentDetailActivity implements AudioDetailView {

    private int audioId;
    private int typeId;
    /**
     * Index into audioList of the audio now shown; it means nothing while audioList is null or
     * empty.
     */
    private int playPos;
    private List<Audio> audioList;
    private AudioDetail audioDetail;

    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next prepare call; while it is false the player is
     * never started, paused or seeked.
     */
    private boolean prepared;

    private ImageCacheView coverImage;
    private TextView titleText, contentText, playButton, playPosText, currentTimeText, durationText;
    private SeekBar seekBar;

    private TextView shareTitleText;
    private ImageView shareCoverImage;

    @Override
    protected BasePresenter createPresenter() {
        return new AudioPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        audioId = getIntent().getIntExtra("audioId", 0);
        typeId = getIntent().getIntExtra("typeId", 0);
        playPos = getIntent().getIntExtra("playPos", 0);
        // Null when no playlist was passed; this is an unchecked cast of the serializable extra.
        audioList = (List<Audio>) getIntent().getSerializableExtra("listAudio");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The audio it opens with passes the member gate, as the others of the playlist do.
        if (!CollectionUtil.isEmpty(audioList) && !passesMemberGate(audioList.get(playPos))) {
            // playPos must index into the passed list. When the gate fails it has already opened
            // the login or VIP screen, so this screen just closes without requesting anything.
            finish();
            return;
        }
        loadAudio();
        // A category playlist is fetched only when none came with the Intent and the Intent gave a
        // positive typeId; otherwise prev and next stay inert.
        if (CollectionUtil.isEmpty(audioList) && typeId > 0) {
            ((AudioPresenter) presenter).loadAudioIndex(typeId);
        }
        // The position text stays empty until a playlist exists.
        updatePlayPos();
    }

    @Override
    protected void initView() {
        setHeaderTitle("音频详情");
        View headerView = View.inflate(this, R.layout.header_audio_detail, null);
        coverImage = headerView.findViewById(R.id.ivAudioCover);
        titleText = headerView.findViewById(R.id.tvAudioTitle);
        contentText = headerView.findViewById(R.id.tvAudioContent);
        playButton = headerView.findViewById(R.id.tvPlay);
        playPosText = headerView.findViewById(R.id.tvPlayPos);
        currentTimeText = headerView.findViewById(R.id.tvCurrentTime);
        durationText = headerView.findViewById(R.id.tvDuration);
        seekBar = headerView.findViewById(R.id.sbProgress);
        headerView.findViewById(R.id.tvPrev).setOnClickListener(this);
        headerView.findViewById(R.id.tvNext).setOnClickListener(this);
        initCommentList(headerView);

        // initListener registers its listeners on this player, so it has to exist by then;
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();

        Dialog shareDialog = initShareDialog(R.layout.dialog_share_audio);
        shareTitleText = shareDialog.findViewById(R.id.tvAudioTitle);
        shareTitleText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(this, 140);
        shareCoverImage = shareDialog.findViewById(R.id.ivAudioPicture);
        shareElecText = shareDialog.findViewById(R.id.tvShareElec);
        shareMoneyText = shareDialog.findViewById(R.id.tvShareMoney);
        qrCodeImage = shareDialog.findViewById(R.id.ivAudioQrCode);
        shareLayout = shareDialog.findViewById(R.id.rlAudioShare);
        LayoutUtil.fitDesWidth(shareLayout);
    }

    @Override
    protected void initListener() {
        super.initListener();
        playButton.setOnClickListener(this);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is in milliseconds, so the seek bar counts milliseconds while the
                // label gets seconds: 185000 ms is formatted as 185.
                prepared = true;
                seekBar.setMax(mp.getDuration());
                durationText.setText(DateUtils.formatDuration(mp.getDuration() / 1000));
                // Playback starts by itself as soon as an audio is ready.
                startPlay();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("播放");
                mainHandler.removeCallbacks(progressTask);
                // Play all: the next audio of the playlist follows.
                if (!CollectionUtil.isEmpty(audioList) && playPos + 1 < audioList.size()) {
                    // Auto-advance stops at the end of the list: with three audios and playPos 2,
                    // 3 < 3 fails and playback ends.
                    playAt(playPos + 1);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ignored until prepared; the progress is in milliseconds, as set by setMax in
                // onPrepared.
                if (prepared) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Updates the bar and the clock, then reposts itself every 1000 ms while playing. Once
     * playback is paused, unprepared or finished it stops rescheduling, so the loop ends by
     * itself.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTimeText.setText(DateUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private void loadAudio() {
        showError("");
        ((AudioPresenter) presenter).loadAudioDetail(audioId, UserSession.getInstance().getUserId());
    }

    private void startPlay() {
        mediaPlayer.start();
        playButton.setText("暂停");
        // Removing first keeps a single progress loop running even when playback is started twice.
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(progressTask);
    }

    private void pausePlay() {
        // Only a prepared, playing player is paused, since MediaPlayer rejects pause in other
        // states; the label and the progress loop are reset either way.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setText("播放");
        mainHandler.removeCallbacks(progressTask);
    }

    private void prepare(String url) {
        // prepared is cleared before anything else, so clicks, seeks and the progress loop ignore
        // the player while it changes.
        prepared = false;
        pausePlay();
        // reset returns the player to its idle state, the state in which setDataSource is allowed.
        mediaPlayer.reset();
        seekBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(0));
        // Without an address the player stays idle and unprepared, so the play button does
        // nothing.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // On failure prepared stays false and the audio cannot be played.
            showNotice("音频加载失败");
        }
    }

    /**
     * Member-only audio passes the same gate as the lists that open this screen: a guest is sent to
     * login and a member below VIP to the VIP page, and the audio does not play.
     */
    private boolean passesMemberGate(Audio audio) {
        // Only level 1 is gated; any other level plays for everyone.
        if (audio.getLevel() == 1) {
            if (!UserSession.getInstance().isLoggedIn()) {
                UserSession.getInstance().openLogin(this);
                return false;
            } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                // A logged-in member whose level is not exactly "VIP" is sent to the VIP page,
                // with the user id appended to its address.
                Intent intent = new Intent(this, AdvertisementActivity.class);
                intent.putExtra("title", getString(R.string.str_vip_coin));
                intent.putExtra("adH5", "http://h5.app.example/#/vip?userId=" + UserSession.getInstance().getUserId());
                intent.putExtra("rich_content", "");
                startActivity(intent);
                return false;
            }
        }
        return true;
    }

    /**
     * Moves to another audio of the playlist, past the member gate.
     */
    private void playAt(int pos) {
        // pos must lie inside audioList. If the gate fails, playPos and audioId keep their old
        // values.
        Audio audio = audioList.get(pos);
        if (!passesMemberGate(audio)) {
            return;
        }
        // playPos and audioId change before loadAudio, so the detail, comments, collect and share
        // all use the new audio.
        playPos = pos;
        audioId = audio.getAudioId();
        updatePlayPos();
        loadAudio();
    }

    private void updatePlayPos() {
        if (CollectionUtil.isEmpty(audioList)) {
            playPosText.setText("");
        } else {
            // Shown one-based: playPos 0 in a list of 5 reads 1/5.
            playPosText.setText((playPos + 1) + "/" + audioList.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPlay:
                // Play and pause do nothing until the current audio is prepared.
                if (!prepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
                break;
            case R.id.tvPrev:
                // Previous stops at the first audio, and next at the last.
                if (!CollectionUtil.isEmpty(audioList) && playPos > 0) {
                    playAt(playPos - 1);
                }
                break;
            case R.id.tvNext:
                if (!CollectionUtil.isEmpty(audioList) && playPos + 1 < audioList.size()) {
                    playAt(playPos + 1);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected String getDetailType() {
        // Sent as the type of every CommentRequest this screen posts.
        return "AUDIO";
    }

    @Override
    protected int getDetailId() {
        return audioId;
    }

    @Override
    protected void loadComments(int pageNum) {
        ((AudioPresenter) presenter).loadAudioComments(audioId, pageNum);
    }

    @Override
    protected void postComment(CommentRequest request) {
        ((AudioPresenter) presenter).postAudioComment(request);
    }

    @Override
    protected void likeComment(int commentId, boolean like) {
        ((AudioPresenter) presenter).submitAudioResult(UserSession.getInstance().getUserId(), commentId, like);
    }

    @Override
    protected void collect(boolean collect) {
        ((AudioPresenter) presenter).loadAudioPointResult(UserSession.getInstance().getUserId(), audioId, collect);
    }

    /**
     * The share reward request goes through AudioPresenter.shareAudio with the user and the
     * current audio.
     */
    @Override
    protected void loadShareReward() {
        ((AudioPresenter) presenter).shareAudio(UserSession.getInstance().getUserId(), audioId);
    }

    @Override
    public void showAudioDetail(AudioDetail detail) {
        hideLoading();
        // On failure only a notice appears, and the player keeps whatever it had.
        if (detail == null) {
            showNotice("网络请求失败, 请稍后重试");
            return;
        }
        audioDetail = detail;
        titleText.setText(detail.getTitle());
        contentText.setText(Html.fromHtml(StringUtils.nullToEmpty(detail.getContent())));
        coverImage.setImageSrc(detail.getThumb());
        updateCollect(detail.isCollectStatus());
        // Replaces the player's source; playback starts by itself once onPrepared fires.
        prepare(detail.getUrl());
        // Comments restart from page 1 for each audio loaded, playlist moves included.
        reloadComments();
    }

    /**
     * The playlist of the category, when the screen was opened without one.
     */
    @Override
    public void showAudioIndex(AudioIndex index) {
        // A missing or empty list leaves the screen without a playlist.
        if (index == null || CollectionUtil.isEmpty(index.getAudioList())) {
            return;
        }
        audioList = index.getAudioList();
        playPos = 0;
        // Finds the opened audio in the fetched list. If it is absent playPos stays 0, and with
        // duplicates the last match wins.
        for (int i = 0; i < audioList.size(); i++) {
            if (audioList.get(i).getAudioId() == audioId) {
                playPos = i;
            }
        }
        updatePlayPos();
    }

    @Override
    public void showPointResult(GetPointResult result) {
        showCollectResult(result, getString(R.string.dialog_collect_audio_success), "audioId");
    }

    /**
     * The share reward.
     */
    @Override
    public void showPointAdded(GetPointResult result) {
        showPointDialog(result, getString(R.string.dialog_share_audio_success));
    }

    /**
     * Answers AudioPresenter.loadAudioScore (the audio upload), which this screen does not call.
     */
    @Override
    public void showPointDeducted(GetPointResult result) {
        hideLoading();
    }

    /**
     * The share card, as AudioActivity builds it.
     */
    @Override
    protected void showShareDialog() {
        if (audioDetail == null) {
            return;
        }
        shareTitleText.setText(audioDetail.getTitle());
        // The cover is 200dp square, or left out when there is no thumbnail.
        showShareCard(shareCoverImage, audioDetail.getThumb(), 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback, and it does not resume on return.
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop is removed before release, so it never queries a released player.
        mainHandler.removeCallbacks(progressTask);
        mediaPlayer.release();
    }
}
