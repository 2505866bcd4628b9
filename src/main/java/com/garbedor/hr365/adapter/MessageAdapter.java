/*
 * Feeds a chat-style list from an in-memory list of Message objects. Each row inflates one layout
 * that holds both the received side and the sent side, plus card, link, image and voice widgets.
 * getView inflates or reuses a row, caches its views in a MessageHolder and passes the message to
 * bindMessage. bindMessage first hides every optional part, then reveals and fills only those that
 * match the message's direction and type. All voice rows share one VoiceManager, so a tap stops
 * the clip that is playing before another starts, and a clip's file is downloaded the first time
 * it is played.
 */
package com.garbedor.hr365.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.PreViewPhotoActivity;
import com.garbedor.hr365.util.ImageUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.CircleImageView;
import com.garbedor.widget.voice.VoiceManager;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MessageAdapter extends BaseAdapter {

    /**
     * Rows in display order, with index 0 at the top. loadMore prepends to it, while addNewMsg and
     * addOneMsg append.
     */
    private List<Message> messages = null;

    /**
     * Used as the inflation context and to start the browser and photo preview screens from row
     * clicks.
     */
    private Activity activity;

    /**
     * One player serves every voice row of this adapter, so isPlaying reflects whichever clip was
     * started last, whatever its row.
     */
    VoiceManager voicePlayer;

    /**
     * URL of the sent voice clip last started by a tap, or empty. A second tap on the same clip
     * clears it and only stops playback. Received clips neither read nor write it.
     */
    private String lastVoiceUrl = "";

    /**
     * Starts with an empty list; rows appear only after addNewMsg, addOneMsg, loadMore or refresh.
     */
    public MessageAdapter(Activity activity) {
        this.activity = activity;
        messages = new ArrayList<Message>();
        voicePlayer = new VoiceManager(activity);
    }

    /**
     * Runs on every getView call, including for recycled rows, so it must undo anything a
     * previously bound message left visible or attached.
     */
    private void bindMessage(final Message message, final MessageHolder holder) {

        // Hide every optional part first, because a recycled row may still show the widgets of
        // another message type or direction.
        holder.toLayout.setVisibility(View.GONE);
        holder.fromLayout.setVisibility(View.GONE);

        holder.picLayout.setVisibility(View.GONE);
        holder.fromVoiceLayout.setVisibility(View.GONE);
        holder.toVoiceLayout.setVisibility(View.GONE);
        holder.fromImage.setVisibility(View.GONE);
        holder.toImage.setVisibility(View.GONE);
        holder.fromMsgView.setVisibility(View.GONE);
        holder.toMsgView.setVisibility(View.GONE);
        holder.urlLayout.setVisibility(View.GONE);

        holder.actionLayout.setVisibility(View.GONE);
        holder.dividerView.setVisibility(View.GONE);

        // direction 2 is a received message, anything else is sent by the user
        if (message.getDirection() == Message.FROM) {
            // For received messages, text, image, link and voice appear inside fromLayout. A card
            // uses the separate picLayout and leaves fromLayout hidden.
            switch (message.getType()) {
                case Message.TYPE_TEXT:
                    holder.fromLayout.setVisibility(View.VISIBLE);
                    holder.fromMsgView.setVisibility(View.VISIBLE);
                    break;
                case Message.TYPE_CARD:
                    holder.picLayout.setVisibility(View.VISIBLE);
                    // The action strip and its divider appear only when the card has an action URL
                    // to open.
                    if (TextUtils.isEmpty(message.getActionUrl())) {
                        holder.actionLayout.setVisibility(View.GONE);
                        holder.dividerView.setVisibility(View.GONE);
                    } else {
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.dividerView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Message.TYPE_IMG:
                    holder.fromLayout.setVisibility(View.VISIBLE);
                    holder.fromImage.setVisibility(View.VISIBLE);
                    break;
                case Message.TYPE_URL:
                    holder.fromLayout.setVisibility(View.VISIBLE);
                    holder.urlView.setVisibility(View.VISIBLE);
                    holder.urlLayout.setVisibility(View.VISIBLE);
                    break;
                case Message.TYPE_VOICE:
                    holder.fromLayout.setVisibility(View.VISIBLE);
                    holder.fromVoiceLayout.setVisibility(View.VISIBLE);
                    break;
            }

        } else {
            // Sent messages always show toLayout. Only the text, image and voice types reveal a
            // content view inside it.
            holder.toLayout.setVisibility(View.VISIBLE);
            switch (message.getType()) {
                case Message.TYPE_TEXT:
                    holder.toMsgView.setVisibility(View.VISIBLE);
                    break;
                case Message.TYPE_IMG:
                    holder.toImage.setVisibility(View.VISIBLE);
                    break;
                case Message.TYPE_VOICE:
                    holder.toVoiceLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Second pass: it fills the views revealed above and repeats the direction and type
        // checks, so each widget gets its content and a fresh click listener.
        if (message.getDirection() == Message.FROM) {
            // Received avatars are loaded straight from the user's URL, with no empty-URL
            // fallback, unlike the sent side below.
            ImageLoader.getInstance().displayImage(message.getUser().getUserAvatar(), holder.fromAvatar);
            holder.fromUsername.setText(message.getUser().getUserName());
            switch (message.getType()) {
                case Message.TYPE_TEXT:
                    holder.fromMsgView.setText(message.getContent());
                    break;
                case Message.TYPE_CARD:
                    holder.titleView.setText(message.getTitle());
                    holder.contentView.setText(message.getContent());
                    holder.dateView.setText(message.getDateStr());
                    holder.actionView.setText(message.getActionTitle());

                    // Listeners are replaced on each bind, so a recycled row opens the URL of the
                    // message bound to it now, not an earlier one.
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserActivity.startBrowser(message.getActionUrl(), activity);
                        }
                    });

                    // Cards without an image URL hide the picture, so a recycled row doesn't keep
                    // showing an old one.
                    if (TextUtils.isEmpty(message.getImgUrl())) {
                        holder.imageView.setVisibility(View.GONE);
                    } else {
                        holder.imageView.setVisibility(View.VISIBLE);
                        ImageLoader loader = ImageLoader.getInstance();
                        loader.displayImage(message.getImgUrl(), holder.imageView);
                    }
                    break;
                case Message.TYPE_IMG:
                    ImageLoader loader = ImageLoader.getInstance();
                    // The row shows the small image URL. The listener blanks the view with a
                    // transparent drawable when loading starts, so a recycled row doesn't show the
                    // previous picture while the new one loads.
                    loader.displayImage(message.getImgUrlSmall(), holder.fromImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.fromImage.setImageResource(R.drawable.transparent);
                        }
                    });

                    holder.fromImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preview screen gets the full-size imgUrl under the extra key
                            // "url", not the small URL shown in the row.
                            Intent intent = new Intent(activity, PreViewPhotoActivity.class);
                            intent.putExtra("url", message.getImgUrl());
                            activity.startActivity(intent);
                        }
                    });

                    break;
                case Message.TYPE_URL:
                    // Link rows show the message content as their text and open actionUrl on tap,
                    // the same field that cards use.
                    holder.urlContentView.setText(message.getContent());

                    holder.urlView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserActivity.startBrowser(message.getActionUrl(), activity);
                        }
                    });
                    break;

                case Message.TYPE_VOICE:
                    // Duration followed by a closing quote mark; for example, a timeLength of 5
                    // shows 5”.
                    holder.fromVoiceSecond.setText(message.getTimeLength() + "”");

                    holder.fromVoiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.log("Play Voice");
                            Logger.log("url is :" + message.getVoiceUrl());
                            Logger.log("recordButtonUtil.mIsPlaying :" + voicePlayer.isPlaying);
                            // Stop the shared player first, so a new clip never overlaps one
                            // already playing.
                            if (voicePlayer.isPlaying) {
                                voicePlayer.stopRecord();
                            }

                            // voiceFile gives the local path for this clip, and a null path makes
                            // the tap do nothing. A missing file is downloaded to that path and
                            // played from the success callback. A file already on disk is played
                            // at once.
                            File file = message.voiceFile();
                            if (file != null) {
                                if (!file.exists()) {
                                    Logger.log("file exists");
                                    DataApi.getInstance(activity).downloadVoice(message.getVoiceUrl(),
                                            new FileAsyncHttpResponseHandler(file) {
                                                @Override
                                                public void onFailure(int i, Header[] headers, Throwable throwable,
                                                                      File file) {

                                                }

                                                @Override
                                                public void onSuccess(int i, Header[] headers, File file) {
                                                    // Setting voice_left puts an animation in the icon,
                                                    // and the cast depends on that drawable being an
                                                    // AnimationDrawable. The animation and the icon are
                                                    // passed to the player along with the path and
                                                    // direction.
                                                    holder.fromVoiceIcon.setImageResource(R.drawable.voice_left);
                                                    AnimationDrawable anim = (AnimationDrawable) holder.fromVoiceIcon
                                                            .getDrawable();
                                                    anim.start();
                                                    voicePlayer.startPlay(file.getAbsolutePath(), anim,
                                                            holder.fromVoiceIcon, Message.FROM);
                                                }
                                            });
                                } else {
                                    // The file is already on disk: animate and play right away.
                                    holder.fromVoiceIcon.setImageResource(R.drawable.voice_left);
                                    AnimationDrawable anim = (AnimationDrawable) holder.fromVoiceIcon.getDrawable();
                                    anim.start();
                                    voicePlayer.startPlay(file.getAbsolutePath(), anim, holder.fromVoiceIcon, Message.FROM);
                                }
                            }
                        }
                    });

                    break;
            }
        } else {
            // Sent rows fall back to a bundled default avatar when the user has no avatar URL, and
            // to a fixed label when the user name is empty.
            if (!TextUtils.isEmpty(message.getUser().getUserAvatar())) {
                ImageLoader.getInstance().displayImage(message.getUser().getUserAvatar(), holder.toAvatar);
            } else {
                holder.toAvatar.setImageResource(R.drawable.ic_def_user_header_sm);
            }

            if (TextUtils.isEmpty(message.getUser().getUserName())) {
                holder.toUsername.setText("我");
            } else {
                holder.toUsername.setText(message.getUser().getUserName());
            }
            switch (message.getType()) {
                case Message.TYPE_TEXT:
                    holder.toMsgView.setText(message.getContent());
                    break;
                case Message.TYPE_IMG:
                    // prefer the locally cached copy of a picture the user sent
                    String[] array = message.getImgUrl().split("/");
                    String name = array[array.length - 1];
                    // When no bitmap is found under that name, the small image is loaded from its
                    // URL, as on the received side.
                    Bitmap bmp = ImageUtil.getBitmapFromDis(activity, name);
                    if (bmp != null) {
                        holder.toImage.setImageBitmap(bmp);
                    } else {
                        ImageLoader loader = ImageLoader.getInstance();
                        loader.displayImage(message.getImgUrlSmall(), holder.toImage, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.toImage.setImageResource(R.drawable.transparent);
                            }
                        });

                    }

                    holder.toImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PreViewPhotoActivity.class);
                            intent.putExtra("url", message.getImgUrl());
                            activity.startActivity(intent);
                        }
                    });

                    break;

                case Message.TYPE_VOICE:
                    holder.toVoiceSecond.setText(message.getTimeLength() + "”");

                    holder.toVoiceLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.log("Play Voice");
                            Logger.log("url is :" + message.getVoiceUrl());
                            Logger.log("recordButtonUtil.mIsPlaying :" + voicePlayer.isPlaying);
                            // Stop any clip that is playing and reset this row's icon to its still
                            // image before deciding whether to play.
                            if (voicePlayer.isPlaying) {
                                voicePlayer.stopPlay();
                                holder.toVoiceIcon.setImageResource(R.drawable.voice_right3);
                            }
                            // Works as a toggle. If you tap clip A, A plays. Tap A again and
                            // playback stops while lastVoiceUrl is cleared. A third tap on A plays
                            // it again. Tapping clip B after A stops A and plays B.
                            if (message.getVoiceUrl().equals(lastVoiceUrl)) {
                                lastVoiceUrl = "";
                            } else {
                                Logger.log("play!");
                                lastVoiceUrl = message.getVoiceUrl();

                                File file = message.voiceFile();
                                if (file != null) {
                                    if (!file.exists()) {
                                        Logger.log("file exists");
                                        DataApi.getInstance(activity).downloadVoice(message.getVoiceUrl(),
                                                new FileAsyncHttpResponseHandler(file) {
                                                    @Override
                                                    public void onFailure(int i, Header[] headers, Throwable throwable,
                                                                          File file) {

                                                    }

                                                    @Override
                                                    public void onSuccess(int i, Header[] headers, File file) {
                                                        // Same download-then-play path as received voice,
                                                        // but with the right-facing animation and
                                                        // Message.TO.
                                                        holder.toVoiceIcon.setImageResource(R.drawable.voice_right);
                                                        AnimationDrawable anim = (AnimationDrawable) holder.toVoiceIcon
                                                                .getDrawable();
                                                        anim.start();
                                                        voicePlayer.startPlay(file.getAbsolutePath(), anim,
                                                                holder.toVoiceIcon, Message.TO);
                                                    }
                                                });
                                    } else {
                                        holder.toVoiceIcon.setImageResource(R.drawable.voice_right);
                                        AnimationDrawable anim = (AnimationDrawable) holder.toVoiceIcon.getDrawable();
                                        anim.start();
                                        voicePlayer.startPlay(file.getAbsolutePath(), anim, holder.toVoiceIcon, Message.TO);
                                    }
                                }
                            }
                        }
                    });

                    break;
            }
        }
    }

    /**
     * Appends at the bottom and redraws; addOneMsg does exactly the same.
     */
    public void addNewMsg(Message msg) {
        messages.add(msg);
        notifyDataSetChanged();
    }

    public void addOneMsg(Message msg) {
        messages.add(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when loadMore prepends messages.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Its views are looked up once
        // and kept in a MessageHolder stored as the view's tag, and every call rebinds the whole
        // row.
        MessageHolder holder;
        if (convertView == null) {
            holder = new MessageHolder();
            // With a null root, the layout_ attributes of the XML root have no parent to be
            // resolved against.
            convertView = LayoutInflater.from(activity).inflate(R.layout.qa_msg_item, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_action);

            holder.urlView = (TextView) convertView.findViewById(R.id.tv_url);
            holder.urlContentView = (TextView) convertView.findViewById(R.id.tv_url_content);
            holder.urlLayout = convertView.findViewById(R.id.ll_url);

            holder.fromVoiceSecond = (TextView) convertView.findViewById(R.id.tv_voice_second);
            holder.toVoiceSecond = (TextView) convertView.findViewById(R.id.tv_voice_second_to);

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);

            holder.fromVoiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
            holder.toVoiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice_to);

            holder.fromImage = (ImageView) convertView.findViewById(R.id.iv_msg_img);
            holder.toImage = (ImageView) convertView.findViewById(R.id.iv_msg_img_to);

            holder.picLayout = convertView.findViewById(R.id.v_msg_pic);
            holder.toLayout = convertView.findViewById(R.id.ll_msg_to);
            holder.fromLayout = convertView.findViewById(R.id.ll_msg_from);

            holder.fromVoiceLayout = convertView.findViewById(R.id.ll_voice);
            holder.toVoiceLayout = convertView.findViewById(R.id.ll_voice_to);

            holder.fromMsgView = (TextView) convertView.findViewById(R.id.tv_msg_from);
            holder.toMsgView = (TextView) convertView.findViewById(R.id.tv_msg_to);

            holder.fromAvatar = (CircleImageView) convertView.findViewById(R.id.iv_from_avatar);
            holder.fromUsername = (TextView) convertView.findViewById(R.id.tv_from_username);
            holder.toAvatar = (CircleImageView) convertView.findViewById(R.id.iv_to_avatar);
            holder.toUsername = (TextView) convertView.findViewById(R.id.tv_to_username);

            holder.dividerView = convertView.findViewById(R.id.v_line);
            holder.actionLayout = convertView.findViewById(R.id.ll_action);

            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }
        // messages.get throws for a position outside the list, so positions must stay below
        // getCount.
        Message message = messages.get(position);
        bindMessage(message, holder);
        return convertView;
    }

    /**
     * Prepends a page of older messages ahead of the existing ones and keeps the page's own order;
     * for example, [c,d] loaded onto [e,f] gives [c,d,e,f].
     */
    public void loadMore(List<Message> list) {
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * Replaces all messages. The elements are copied into the adapter's own list, so later changes
     * to the list passed in don't show.
     */
    public void refresh(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stops the shared player if a clip is playing; lastVoiceUrl keeps its value.
     */
    public void release() {
        if (voicePlayer.isPlaying) {
            voicePlayer.stopPlay();
        }
    }

    /**
     * View cache for one row, stored as the row's tag. The from fields belong to the received
     * side, the to fields to the sent side, and the title, date, content, action, imageView and
     * picLayout fields to the card.
     */
    class MessageHolder {
        TextView titleView;
        TextView dateView;
        TextView contentView;
        TextView actionView;

        TextView fromMsgView;
        TextView toMsgView;

        TextView fromVoiceSecond;
        TextView toVoiceSecond;

        TextView urlView;
        TextView urlContentView;

        View urlLayout;

        View fromLayout;
        View toLayout;

        View picLayout;
        View fromVoiceLayout;
        View toVoiceLayout;

        View dividerView;
        View actionLayout;

        ImageView fromImage;
        ImageView toImage;

        ImageView imageView;

        ImageView fromVoiceIcon;
        ImageView toVoiceIcon;

        CircleImageView fromAvatar;
        TextView fromUsername;
        CircleImageView toAvatar;
        TextView toUsername;
    }
}
