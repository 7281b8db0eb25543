/*
 * Renders a lesson's feed of PopMessage items as list rows, choosing one of four row layouts per
 * item: a plain message, a lesson audio clip, the learner's own recording with its score, and
 * dialog text. createView inflates the layout for an item's type. bindView fills that layout
 * through a holder kept in the row's tag, so a recycled row reuses views it has already looked up.
 * An audio row flagged as dismissable gets a play listener that reports start and stop to the
 * message's target, and it starts playing by itself shortly after binding. Every record row shares
 * one loaded feedback animation.
 */
package app.lesson;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.activity.ActActivity;
import com.liulishuo.babel.spanish.models.actview.PopType;
import com.liulishuo.babel.spanish.widget.AudioButton;
import com.liulishuo.block.uicontrol.widget.ScoreView;

public class ActAdapter extends BaseListAdapter<PopMessage> {

    /**
     * Log tag the holders use when HTML parsing throws.
     */
    private String TAG = "ActAdapter";
    private ActActivity activity;
    /**
     * Bound to the looper of the thread that builds the adapter; the delayed auto-play in bindView
     * is posted here, so it runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * A single Animation instance, loaded once and started on the content view of every record row
     * that is waiting for feedback.
     */
    private Animation recordEffect;
    private ActController controller;
    public ActAdapter(ActActivity context, ActController actController) {
        super(context);
        activity = context;
        controller = actController;
        recordEffect = AnimationUtils.loadAnimation(context,R.anim.record_effect);

    }

    /**
     * Must match the number of layouts createView can inflate. ListView keeps a separate recycle
     * pool for each type, and getItemViewType has to return a value from 0 to 3.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The PopType's int value serves as the view type, and bindView and createView turn it
        // back with PopType.valueOf, so toInt and valueOf must stay inverses.
        return items.get(position).getPopType().toInt();
    }

    @Override
    public void bindView(final PopMessage note, final int position, View view) {
        // ListView only hands back a recycled row of the same view type, so the holder found in
        // the row's tag matches the branch taken here.
        PopType popType = PopType.valueOf(getItemViewType(position));
        if (popType == PopType.POP_MESSAGE) {
            MessageHolder holder = getMessageHolder(view);
            holder.setMessage((String) items.get(position).getItem());
            // Only the first row keeps the spacer height above its message.
            holder.setHeadPaddingVisible(position == 0);
        } else if (popType == PopType.POP_AUDIO) {
            AudioHolder holder = getAudioHolder(view);
            holder.setAudioFile((String) items.get(position).getItem());
            holder.setAvatarImage(items.get(position).getText());
            // Only a dismissable note gets the listener and the automatic play. onPlay then clears
            // the flag, so binding the same row again does not start a second automatic play.
            if (note.isDismissable()) {

                final AudioButton audioButton = holder.getAudioButton();
                audioButton.setOnListener(new AudioButton.PlayListener() {
                    @Override
                    public void onStop() {
                        if (note.getTarget() != null) {
                            note.getTarget().onAudioStop(position);
                        }
                    }

                    @Override
                    public void onPlay() {
                        if (note.getTarget() != null) {
                            note.getTarget().onAudioStart(position);
                        }

                        // The first play after binding only clears the flag and is not tracked;
                        // each later play is tracked as play_lesson_audio.
                        if (note.isDismissable()) {
                            note.setDismissable(false);
                        } else {
                            activity.trackEvent("play_lesson_audio");
                        }
                    }
                });
                // After 300 ms it calls the controller's stopOtherAudio, then starts this row's
                // button.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controller.stopOtherAudio();
                        audioButton.play();
                    }
                }, 300);
            }
        } else if (popType == PopType.POP_RECORD) {
            RecordHolder holder = getRecordHolder(view);
            RecordItem item = (RecordItem) items.get(position).getItem();
            // The RecordItem drives the whole row: the detailed score text, the score number,
            // whether the score shows, and whether the learner's audio button shows.
            holder.setMessage(item.getDetailedScore());
            holder.setScore(item.getScore());
            holder.setScoreVisible(item.isScored());
            holder.setAudioFile(item.getAudioFile());
            holder.setAvatarImage(items.get(position).getText());
            holder.setAudioButtonVisible(item.hasAudio());
            // The animation runs only for an unscored item that still needs feedback. Every other
            // bind clears it, which also stops an animation left running on a recycled row.
            if(!item.isScored() && item.isFeedbackNeeded()){
                holder.playFeedbackAnimation();
            }else {
                holder.stopFeedbackAnimation();
            }

        }else if (popType == PopType.POP_DIALOG){
            DialogHolder holder = getDialogHolder(view);
            holder.setMessage((String) items.get(position).getItem());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, int position, ViewGroup parent) {
        // Layouts are inflated with a null parent, so the root's layout parameters are not
        // resolved against the list. A type outside the four cases returns a null view.
        PopType popType = PopType.valueOf(getItemViewType(position));
        View view = null;
        switch (popType) {
            case POP_MESSAGE:
                view = inflater.inflate(R.layout.act_message_item, null);
                break;
            case POP_AUDIO:
                view = inflater.inflate(R.layout.act_audio_item, null);
                break;
            case POP_RECORD:
                view = inflater.inflate(R.layout.act_record_item, null);
                break;
            case POP_DIALOG:
                view = inflater.inflate(R.layout.act_dialog_item, null);
                break;
        }
        return view;
    }

    private DialogHolder getDialogHolder(View view){
        // A holder is built on the first bind of a new row and stored in its tag, so later binds
        // of that row skip the findViewById lookups; the other three getters follow the same
        // pattern.
        DialogHolder dialogHolder = (DialogHolder) view.getTag();
        if( dialogHolder == null){
            dialogHolder = new DialogHolder(view);
            view.setTag(dialogHolder);
        }
        return dialogHolder;
    }

    private RecordHolder getRecordHolder(View view) {
        RecordHolder recordHolder = (RecordHolder) view.getTag();
        if (recordHolder == null) {
            recordHolder = new RecordHolder(view);
            view.setTag(recordHolder);
        }

        return recordHolder;
    }

    private AudioHolder getAudioHolder(View view) {
        AudioHolder audioHolder = (AudioHolder) view.getTag();
        if (audioHolder == null) {
            audioHolder = new AudioHolder(view);
            view.setTag(audioHolder);
        }

        return audioHolder;
    }

    private MessageHolder getMessageHolder(View view) {
        MessageHolder msgHolder = (MessageHolder) view.getTag();
        if (msgHolder == null) {
            msgHolder = new MessageHolder(view);
            view.setTag(msgHolder);
        }
        return msgHolder;
    }


    class MessageHolder {

        private TextView messageText;
        private View headPadding;

        public MessageHolder(View v) {
            messageText = (TextView) v.findViewById(com.liulishuo.block.login.R.id.message_text);
            headPadding = v.findViewById(R.id.head_padding);
        }

        public void setMessage(String message) {
            try {
                // Text that HtmlUtils reports as HTML is parsed into styled text, and anything
                // else is set as it is. If either step throws, the raw string is shown and the
                // error is logged.
                if (HtmlUtils.isHtml(message)) {
                    messageText.setText(Html.fromHtml(message));
                } else {
                    messageText.setText(message);
                }
            } catch (Exception e) {
                messageText.setText(message);
                Log.e(TAG, e.getMessage());
            }
        }

        public void setHeadPaddingVisible(boolean visible) {
            // INVISIBLE keeps the spacer's height without drawing it, which gives the first row
            // its top gap. GONE removes that height on every other row.
            if (visible) {
                headPadding.setVisibility(View.INVISIBLE);
            } else {
                headPadding.setVisibility(View.GONE);
            }
        }
    }

    class AudioHolder {
        private AudioButton audioButton;
        private ImageView avatarImage;

        public AudioHolder(View v) {
            audioButton = (AudioButton) v.findViewById(R.id.audio_play_btn);
            avatarImage = (ImageView) v.findViewById(R.id.avatar_image);
        }

        public void setAudioFile(String filePath) {
            audioButton.setAudioFile(filePath);
        }

        public AudioButton getAudioButton() {
            return audioButton;
        }

        /**
         * A null or empty URL loads nothing and leaves whatever image the recycled view last
         * showed. Passing 0 as the resource sets no placeholder image.
         */
        public void setAvatarImage(String url) {
            if (!TextUtils.isEmpty(url)) {

                ImageLoader.getInstance().displayImage(avatarImage,
                        url, 0);

            }
        }
    }

    class RecordHolder {
        private TextView messageText;
        private ScoreView scoreView;
        private AudioButton audioButton;
        private View contentView;
        private ImageView avatarImage;

        /**
         * Field initializers run before the constructor body, so playSelfListener already exists
         * when it is attached here. The audio button starts hidden until bindView reports that the
         * item has audio.
         */
        public RecordHolder(View v) {
            messageText = (TextView) v.findViewById(com.liulishuo.block.login.R.id.message_text);
            messageText.setOnClickListener(playSelfListener);
            scoreView = (ScoreView) v.findViewById(R.id.scoreview);
            contentView = v.findViewById(R.id.content_layout);
            avatarImage = (ImageView) v.findViewById(R.id.avatar_image);
            audioButton = (AudioButton) v.findViewById(R.id.audio_play_btn);
            setAudioButtonVisible(false);
        }

        private View.OnClickListener playSelfListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the score text calls play on the row's audio button whether or not that
                // button is shown.
                activity.trackEvent("play_self_audio");
                audioButton.play();
            }
        };

        public void setMessage(String message) {
            // An empty message clears the text, so a recycled row does not keep the previous score
            // text. Any other message is always parsed as HTML, and the raw string is used if
            // parsing throws.
            if (TextUtils.isEmpty(message)) {
                messageText.setText("");
            } else {
                try {
                    messageText.setText(Html.fromHtml(message));
                } catch (Exception e) {
                    messageText.setText(message);
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        public void setAudioButtonVisible(boolean visible) {
            if (visible) {
                audioButton.setVisibility(View.VISIBLE);
            } else {
                audioButton.setVisibility(View.GONE);
            }
        }

        public void playFeedbackAnimation(){
            contentView.startAnimation(recordEffect);
        }

        public void stopFeedbackAnimation(){
            contentView.clearAnimation();
        }

        public void setScore(int score) {
            // A negative score is not passed on, so the view keeps its previous value. Whether the
            // score shows is set separately by setScoreVisible.
            if (score >= 0) {
                scoreView.setScore(score);
            }
        }

        public void setScoreVisible(boolean visible) {
            if (visible) {
                scoreView.setVisibility(View.VISIBLE);
            } else {
                scoreView.setVisibility(View.GONE);
            }
        }

        public void setAudioFile(String filePath) {
            audioButton.setAudioFile(filePath);
        }

        public void setAvatarImage(String url) {
            // Unlike audio rows, record rows show avatar_default2 while loading, for an empty URI
            // and on failure. An empty URL still skips the load altogether.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(avatarImage,
                        url, R.drawable.avatar_default2);
            }
        }
    }

    class DialogHolder {
        private TextView messageText;

        public DialogHolder(View v) {
            messageText = (TextView) v.findViewById(com.liulishuo.block.login.R.id.message_text);
        }

        /**
         * Follows the record row's rule: an empty message clears the text, and anything else goes
         * through Html.fromHtml with the raw text as the fallback.
         */
        public void setMessage(String message) {
            if (TextUtils.isEmpty(message)) {
                messageText.setText("");
            } else {
                try {
                    messageText.setText(Html.fromHtml(message));
                } catch (Exception e) {
                    messageText.setText(message);
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }
}
